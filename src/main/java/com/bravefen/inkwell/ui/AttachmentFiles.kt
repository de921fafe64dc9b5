package com.bravefen.inkwell.ui

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import android.util.LruCache
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.FileProvider
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Attachment
import com.bravefen.inkwell.core.Inkwell
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * The app-wide [AttachmentFiles], exposed through a composition local rather than a parameter.
 * Null until something provides one.
 */
val LocalAttachmentFiles = staticCompositionLocalOf<AttachmentFiles?> { null }

/**
 * 50 MiB, that is 52,428,800 bytes.
 */
private const val MAX_ATTACH_BYTES = 50 * 1024 * 1024

/** The limit in megabytes, as shown to the user who has gone over it. */
const val MAX_ATTACH_MB = MAX_ATTACH_BYTES / (1024 * 1024)

/** Reads at most [limit] bytes, stopping early at the end of the stream. */
private fun InputStream.readUpTo(limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buf = ByteArray(8 * 1024)
    var total = 0
    while (total < limit) {
        // Never asks for more than what remains of the limit, so the result is at most limit bytes
        // even if the stream has more.
        val n = read(buf, 0, minOf(buf.size, limit - total))
        if (n < 0) break
        out.write(buf, 0, n)
        total += n
    }
    return out.toByteArray()
}

class AttachmentFiles(
    context: Context,
    private val core: Inkwell,
) {
    private val app: Context = context.applicationContext

    // Sized in bytes: an eighth of the heap.
    private val images =
        object : LruCache<String, ImageBitmap>(cacheBytes()) {
            // Must be in bytes to match cacheBytes. A 4000 by 3000 image counts as 48,000,000.
            override fun sizeOf(
                key: String,
                value: ImageBitmap,
            ): Int = value.width * value.height * BYTES_PER_PIXEL
        }

    fun read(uri: Uri): PickedFile {
        val (name, size) = describe(uri)
        // A declared size over the cap refuses without reading a byte.
        if (size != null && size > MAX_ATTACH_BYTES) return tooLarge(name)
        val data = readCapped(uri)
            ?: return PickedFile.Refused(app.getString(R.string.attach_unreadable, name))
        // The read stops at cap plus one, so a longer length means the file goes over the cap;
        // exactly the cap passes.
        if (data.size > MAX_ATTACH_BYTES) return tooLarge(name)
        return PickedFile.Ready(name, app.contentResolver.getType(uri) ?: GENERIC_MIME, data)
    }

    /** Null when the attachment has no stored blob or the blob will not decode. */
    fun image(
        attachment: Attachment,
        maxPx: Int,
    ): ImageBitmap? {
        // Keyed by content hash and requested size.
        val sha = attachment.sha256 ?: return null
        // Sized per request because each maxPx can decode at a different sample size.
        val key = "$sha@$maxPx"
        images[key]?.let { return it }
        val path = core.blobPath(sha) ?: return null
        // Only successful decodes are cached, so a failed one is tried again on the next call.
        return decode(path, maxPx)?.also { images.put(key, it) }
    }

    /** Hand the bytes to another app with a one-shot read grant. */
    fun opener(attachment: Attachment): Handout<Intent> =
        handOut(attachment, R.string.attach_open_failed) { uri ->
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, attachment.mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    /** The file itself as a content URI, not its bytes. */
    fun clip(attachment: Attachment): Handout<ClipData> =
        handOut(attachment, R.string.attach_copy_failed) { uri ->
            ClipData(
                ClipDescription(attachment.filename ?: "", arrayOf(attachment.mime)),
                ClipData.Item(uri),
            )
        }

    /**
     * Stages a copy of the blob under the cache directory with a safe name, then has [make] turn
     * its `content://` into whatever the caller needs. A missing blob or a failed copy comes back
     * as [Handout.Failed] with a message.
     */
    private fun <T> handOut(
        att: Attachment,
        failureText: Int,
        make: (Uri) -> T,
    ): Handout<T> {
        val blob = att.sha256?.let(core::blobPath)?.let(::File)
        if (blob == null) return Handout.Failed(app.getString(R.string.attach_not_here))

        // One directory per attachment id, so two attachments with the same filename do not
        // overwrite each other.
        val dir = File(app.cacheDir, "$OPEN_DIR/${att.id}")
        val out = File(dir, safeName(att.filename))
        return try {
            dir.mkdirs()
            // Copy again only when the staged file is missing or differs in length.
            if (!out.isFile || out.length() != blob.length()) {
                blob.copyTo(out, overwrite = true)
            }
            // The authority is the package name plus ".files" and has to match the FileProvider
            // the app declares.
            val uri = FileProvider.getUriForFile(app, app.packageName + ".files", out)
            Handout.Ready(make(uri))
        } catch (e: IOException) {
            // The message falls back from the exception text to the filename, then to empty.
            Handout.Failed(app.getString(failureText, e.message ?: att.filename ?: ""))
        }
    }

    /**
     * The display name and declared size. The size may be missing or wrong, which is why [read]
     * also checks the bytes it actually reads.
     */
    private fun describe(uri: Uri): Pair<String, Long?> {
        val row =
            try {
                app.contentResolver.query(uri, COLUMNS, null, null, null)?.use { c -> firstRow(c) }
            } catch (e: SecurityException) {
                null
            }
        // Name order: the provider's non-blank display name, then the URI's last segment, then
        // "file". Size comes only from the provider.
        return (row?.first?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment ?: FALLBACK_NAME) to row?.second
    }

    /** Null is unavailable, never empty: zero bytes is a real file and reads as one. */
    private fun readCapped(uri: Uri): ByteArray? =
        try {
            // One past the cap is enough to tell an at-the-limit file from an over-it one.
            app.contentResolver.openInputStream(uri)?.use { it.readUpTo(MAX_ATTACH_BYTES + 1) }
        } catch (io: IOException) {
            null
        } catch (sec: SecurityException) {
            null
        }

    private fun tooLarge(name: String): PickedFile.Refused =
        PickedFile.Refused(app.getString(R.string.attach_too_large, name, MAX_ATTACH_MB))

    private companion object {
        private const val OPEN_DIR = "open"
        private const val FALLBACK_NAME = "file"

        /** Used when the provider reports no MIME type. */
        private const val GENERIC_MIME = "application/octet-stream"
        private const val BYTES_PER_PIXEL = 4
        // With a 256 MiB heap the cache holds 32 MiB; the Int clamp matters only for heaps over 16
        // GiB.
        private const val CACHE_FRACTION = 8
        val COLUMNS = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)

        // EXIF orientations that need a rotation, mapped to degrees.
        val ROTATIONS =
            mapOf(
                ExifInterface.ORIENTATION_ROTATE_90 to 90f,
                ExifInterface.ORIENTATION_ROTATE_180 to 180f,
                ExifInterface.ORIENTATION_ROTATE_270 to 270f,
            )

        /** An eighth of the heap, never more than Int. */
        fun cacheBytes(): Int = (Runtime.getRuntime().maxMemory() / CACHE_FRACTION).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

        /** The first row's name and size, or null if there is no row. */
        fun firstRow(cursor: Cursor): Pair<String?, Long?>? {
            if (!cursor.moveToFirst()) return null
            // Indexes follow COLUMNS: 0 is the display name, 1 the size.
            return cursor.getString(0) to
                (if (cursor.isNull(1)) null else cursor.getLong(1))
        }

        /** Decodes at a power-of-two sample size and applies the EXIF rotation. */
        fun decode(
            path: String,
            maxPx: Int,
        ): ImageBitmap? {
            // This first pass reads only the dimensions and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            // Bounds left at zero or below mean the file is not a decodable image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            val bits = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxPx) }
            // Decoding can still fail after the bounds pass, which gives null too.
            var bitmap = BitmapFactory.decodeFile(path, bits) ?: return null
            bitmap = upright(bitmap, path)
            return bitmap.asImageBitmap()
        }

        fun upright(
            bitmap: Bitmap,
            path: String,
        ): Bitmap {
            val orientation =
                try {
                    ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                } catch (io: IOException) {
                    // A file that will not report an orientation is shown as it came.
                    return bitmap
                }
            // Undefined, normal, and flipped orientations are not in the map and come back
            // unrotated.
            val degrees = ROTATIONS[orientation] ?: return bitmap
            // A 90 or 270 degree turn swaps width and height in the result.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        }
    }
}
