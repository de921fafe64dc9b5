package com.bravefen.inkwell.ui

import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Whether the platform decoder can draw this MIME type inline. Parameters after `;` are
 * ignored, and SVG is refused.
 */
fun rendersInline(mime: String): Boolean {
    val full = mime.lowercase(Locale.ROOT)
    // "Image/PNG; charset=x" becomes "image/png".
    val type = full.substringBefore(';').trim()
    // BitmapFactory cannot decode SVG.
    return type.startsWith("image/") && type != "image/svg+xml"
}

/**
 * The largest power-of-two sample size that still leaves the long side at least [maxPx]
 * (never less than 1).
 */
fun sampleSize(width: Int, height: Int, maxPx: Int): Int {
    val large = max(width, height)
    var size = 1
    // For 4000 by 3000 with maxPx 1000, this gives 4, so the decode is 1000 by 750.
    while (large / (size * 2) >= maxPx) size *= 2
    return size
}

/**
 * Reduces a caller-supplied name to its last path segment, so it cannot escape the directory
 * it is staged in. Falls back to "file".
 */
fun safeName(filename: String?): String {
    val base =
        filename
            ?.substringAfterLast('/')
            ?.substringAfterLast('\\')
            ?.trim()
            .orEmpty()
    // "." or ".." would name the staging directory itself or its parent.
    return if (base.isEmpty() || base == "." || base == "..") "file" else base
}

/** Human-readable size: bytes, whole kilobytes, or megabytes to one decimal. */
fun sizeLabel(bytes: Long): String {
    val kb = 1024.0
    val b = bytes.toDouble()
    return when {
        b < kb -> "$bytes B"
        // 1536 bytes shows "2 KB"; 1,572,864 shows "1.5 MB".
        b < kb * kb -> "${(b / kb).roundToInt()} KB"
        else -> String.format(Locale.ROOT, "%.1f MB", b / (kb * kb))
    }
}
