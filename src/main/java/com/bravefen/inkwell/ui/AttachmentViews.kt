/*
 * Compose UI for a note's attachments and link previews, in a compact card form and a full editor
 * form. Both forms split attachments by whether rendersInline accepts their MIME type. Inline ones
 * go through AttachmentImage, which decodes a bitmap off the main thread and shows a FileRow
 * instead when decoding yields nothing; all others are drawn as a FileRow. Editor taps and
 * long-presses run closures from rememberOpener and rememberCopier, which read
 * LocalAttachmentFiles and do nothing when it is null. Removals are passed up as EditorAction
 * values and are not applied to the list here.
 */
package com.bravefen.inkwell.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Attachment
import com.bravefen.inkwell.core.LinkPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Decode size for images shown on a card. */
private const val CARD_IMAGE_PX = 640

/** Decode size for images shown in the editor. */
private const val EDITOR_IMAGE_PX = 1440

/** Narrowest aspect ratio (width / height) an image is shown at; taller images are cropped. */
private const val MIN_ASPECT = 0.75f

/**
 * Shared corner radius, so images, placeholders and file rows all clip to the same shape.
 */
private val ATTACHMENT_RADIUS = 8.dp

/** The most file rows shown before "+N more" folds the rest. */
private const val CARD_FILE_ROWS = 2

/**
 * Attachments as they appear on a card: the first inline image as a thumbnail, everything else
 * as name rows, at most [CARD_FILE_ROWS] of them before a "+N more" line.
 */
@Composable
fun CardAttachments(attachments: List<Attachment>) {
    // partition keeps the input order within each half; images are the attachments whose MIME type
    // rendersInline accepts.
    val (images, files) = attachments.partition { rendersInline(it.mime) }

    // Only the first image becomes a thumbnail. If it fails to decode, its fallback FileRow takes
    // the thumbnail's place and is not counted against CARD_FILE_ROWS.
    images.firstOrNull()?.let { image ->
        Spacer(Modifier.height(8.dp))
        AttachmentImage(image, CARD_IMAGE_PX, fallback = { FileRow(image) })
    }
    // Leftover images are listed ahead of files and count toward the row limit. Example: 3 images
    // and 2 files give a rest of 4 (2 images plus 2 files), so two rows are shown followed by "+2
    // more".
    val rest = images.drop(1) + files
    rest.take(CARD_FILE_ROWS).forEach { file ->
        Spacer(Modifier.height(4.dp))
        FileRow(file)
    }
    // The "+N more" line appears only when rest is over the limit; with exactly 2 entries both
    // rows show and nothing is added.
    if (rest.size > CARD_FILE_ROWS) {
        Text(
            stringResource(R.string.attach_more, rest.size - CARD_FILE_ROWS),
            modifier = Modifier.padding(top = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Attachments as they appear inside the editor: full-width images you can open (long-press
 * copies), file rows for everything else, and a remove button unless read-only. An image is
 * cropped to at most [MIN_ASPECT].
 */
@Composable
fun EditorAttachments(
    attachments: List<Attachment>,
    readOnly: Boolean,
    onAction: (EditorAction) -> Unit,
) {
    // Both closures are remembered against the composition locals, so they stay the same instance
    // across recompositions of the list.
    val open = rememberOpener()
    val copy = rememberCopier()

    Column(Modifier.padding(top = 12.dp)) {
        for (attachment in attachments) {
            // Each attachment gets its own Box so the remove button can overlay the top-end corner
            // of that image or row.
            Box(Modifier.padding(vertical = 4.dp)) {
                if (rendersInline(attachment.mime)) {
                    // Tap opens and long-press copies. If decoding fails, the fallback row still
                    // opens on tap but has no copy action.
                    AttachmentImage(
                        attachment,
                        maxPx = EDITOR_IMAGE_PX,
                        onClick = { open(attachment) },
                        onLongClick = { copy(attachment) },
                        fallback = { FileRow(attachment, onClick = { open(attachment) }) },
                    )
                } else {
                    FileRow(attachment, onClick = { open(attachment) })
                }
                // The button is declared after the content, so it draws on top of it inside the
                // Box. It sends only the attachment id upward.
                if (!readOnly) {
                    IconButton(
                        onClick = { onAction(EditorAction.RemoveAttachment(attachment.id)) },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp)
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surface),
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = stringResource(R.string.attach_remove),
                            modifier = Modifier.size(18.dp),
                        )
                    }
                }
            }
            // A non-null uploadError is formatted into attach_refused and shown under the Box,
            // outside the area where the remove button sits.
            attachment.uploadError?.let { refused ->
                Text(
                    stringResource(R.string.attach_refused, refused),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** Link previews inside the editor, each with a remove button unless read-only. */
@Composable
fun EditorPreviews(
    previews: List<LinkPreview>,
    readOnly: Boolean,
    onAction: (EditorAction) -> Unit,
) {
    Column(Modifier.padding(top = 12.dp)) {
        for (preview in previews) {
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the card all remaining width, so the close button keeps its own
                // size at the row's end.
                LinkPreviewCard(preview, true, Modifier.weight(1f))
                if (!readOnly) {
                    IconButton(onClick = { onAction(EditorAction.RemovePreview(preview.id)) }) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = stringResource(R.string.preview_remove),
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * One attachment's image — full width, at its own proportions down to [MIN_ASPECT].
 *
 * While decoding, a placeholder box is drawn; if nothing could be loaded, [fallback] is shown
 * instead of empty space.
 */
@Composable
private fun AttachmentImage(
    attachment: Attachment,
    maxPx: Int,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    fallback: @Composable () -> Unit,
) {
    val files = LocalAttachmentFiles.current
    // The producer restarts when sha256, maxPx or files change. Keying on the hash rather than the
    // attachment object means an equal-content attachment does not reload. The state starts as
    // Loading.
    val loaded by produceState<ImageLoad>(ImageLoad.Loading, attachment.sha256, maxPx, files) {
        // Decoding runs on Dispatchers.IO. With no files provider the bitmap is null, so the state
        // moves to Missing rather than staying at Loading.
        val bitmap = files?.let { withContext(Dispatchers.IO) { loadAttachmentBitmap(it, attachment, maxPx) } }
        value = if (bitmap != null) ImageLoad.Ready(bitmap) else ImageLoad.Missing
    }
    val shape = RoundedCornerShape(ATTACHMENT_RADIUS)

    when (val now = loaded) {
        // The real proportions are unknown until decode finishes, so the placeholder uses a fixed
        // 4:3 box.
        ImageLoad.Loading -> Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(4f / 3f)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
        is ImageLoad.Ready -> {
            // Only narrow images are clamped. A 1000x2000 bitmap gives 0.5, raised to 0.75, and
            // Crop trims the top and bottom. Wide images keep their ratio: 2000x500 gives 4.0.
            val aspect = (now.bitmap.width.toFloat() / now.bitmap.height).coerceAtLeast(MIN_ASPECT)
            Image(
                bitmap = now.bitmap,
                contentDescription = attachment.filename,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspect)
                    .clip(shape)
                    // Tap opens; long-press, when offered, copies.
                    .then(
                        onClick?.let { open ->
                            Modifier.combinedClickable(
                                onClickLabel = stringResource(R.string.attach_view),
                                onLongClickLabel = onLongClick?.let { stringResource(R.string.attach_copy) },
                                onLongClick = onLongClick,
                                onClick = open,
                            )
                        } ?: Modifier,
                    ),
            )
        }
        // Missing covers both a failed decode and an absent files provider.
        ImageLoad.Missing -> fallback()
    }
}

/** One file row: an icon, the name (or a placeholder when blank) and the size when known. */
@Composable
private fun FileRow(attachment: Attachment, onClick: (() -> Unit)? = null) {
    val shape = RoundedCornerShape(ATTACHMENT_RADIUS)
    // Rows are interactive only when onClick is given, so card rows ignore taps.
    val openable = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .then(openable)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painterResource(R.drawable.ic_attach),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            attachment.filename?.takeIf { it.isNotBlank() } ?: stringResource(R.string.attach_unnamed),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        attachment.size?.let { bytes ->
            Text(
                sizeLabel(bytes),
                modifier = Modifier.padding(start = 8.dp, end = if (onClick != null) 32.dp else 0.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** A function that opens an attachment, or does nothing when no attachment files are available. */
@Composable
private fun rememberOpener(): (Attachment) -> Unit {
    val files = LocalAttachmentFiles.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The closure is rebuilt only when files, scope or context change. Its coroutine runs in the
    // composition's scope, so it is cancelled when this UI leaves composition.
    return remember(files, scope, context) {
        { attachment ->
            files?.let { scope.launch { openAttachment(context, it, attachment) } }
        }
    }
}

/** Start an intent, or say that no app handles it. */
internal fun start(context: Context, intent: Intent) {
    // Only ActivityNotFoundException is caught and turned into a toast; any other exception from
    // startActivity propagates to the caller.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        toast(context, context.getString(R.string.attach_no_app))
    }
}

internal fun toast(context: Context, message: String) {
    // Uses LENGTH_SHORT, so messages from start and other callers show briefly without blocking.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * A function that copies an attachment (long-press) with a haptic tick, or does nothing when no
 * attachment files are available.
 */
@Composable
private fun rememberCopier(): (Attachment) -> Unit {
    val files = LocalAttachmentFiles.current
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    return remember(files, haptics, scope, context) {
        { attachment ->
            files?.let {
                // The haptic tick fires right away, before the copy coroutine runs, so it plays
                // even if the copy later fails.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                // The copy runs in the composition scope and is cancelled with it;
                // copyAttachmentToClipboard receives the current context and the non-null files
                // provider.
                scope.launch { copyAttachmentToClipboard(context, it, attachment) }
            }
        }
    }
}
