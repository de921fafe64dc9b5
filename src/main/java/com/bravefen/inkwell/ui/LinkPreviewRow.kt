package com.bravefen.inkwell.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.bravefen.inkwell.core.LinkPreview
import com.bravefen.inkwell.core.Note

/** Corner radius of the preview card's rounded-corner clip and border. */
private val PREVIEW_RADIUS = 8.dp

/** Image thumbnail widths scale down with the card so a compact row stays proportional. */
private val FULL_IMAGE_WIDTH = 96.dp

/**
 * Half the full width, giving 48.dp in compact rows against 96.dp in full ones.
 */
private val COMPACT_IMAGE_WIDTH = 48.dp

/**
 * Matches a note body that is nothing but a single absolute `http(s)` URL, with optional
 * surrounding whitespace. The URL itself may not contain whitespace, `<`, `>`, `"`, `'`, `]`,
 * or `)`.
 */
private val LONE_URL = Regex("""^\s*(https?://[^\s<>"'\]\)]+)\s*$""")

/** Punctuation trimmed from the tail of a matched URL. */
private val TRAILING_PUNCTUATION = charArrayOf('.', ',', ';', ':', '!', '?')

/**
 * The URL this note is, on its own, when — and only when — its entire body is a single absolute
 * `http(s)` URL per [LONE_URL] (nothing but that URL plus surrounding whitespace), or null
 * otherwise. A mixed paragraph where the URL is only a fragment does not qualify.
 */
fun loneUrl(body: String): String? {
    val match = LONE_URL.matchEntire(body) ?: return null
    return match.groupValues[1].trimEnd(*TRAILING_PUNCTUATION).ifEmpty { null }
}

/**
 * The stored [LinkPreview] for this note's lone URL, when both hold: [loneUrl] extracts one
 * from the body, AND a [Note.previews] row for that URL exists. Null otherwise.
 */
fun loneUrlPreview(note: Note): LinkPreview? {
    val url = loneUrl(note.body) ?: return null
    // Exact string comparison, so a preview is found only when it is stored under the same trimmed
    // URL that loneUrl returns.
    return note.previews.firstOrNull { it.url == url }
}

/**
 * True when the note's body is a lone URL per [loneUrl], whether or not a [LinkPreview] for it
 * has been stored yet.
 */
fun isLoneUrl(note: Note): Boolean = loneUrl(note.body) != null

/**
 * The dense inline preview card rendered in place of a lone-URL note's body: an optional
 * image thumbnail on the left, then the site name, the page title, and up to two
 * lines of description to its right. [compact] selects "Compact" density, which keeps only a
 * reduced thumbnail (or no image at all, if none is available) beside the title and drops the
 * description entirely.
 */
@Composable
fun LinkPreviewCard(
    preview: LinkPreview,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    val textPadding = if (compact) 8.dp else 10.dp
    val verticalPadding = if (compact) 6.dp else 8.dp
    val cardShape = RoundedCornerShape(PREVIEW_RADIUS)
    // Height IntrinsicSize.Min sizes the row to its content, so the thumbnail's fillMaxHeight
    // matches the text column's height instead of stretching to all the available height.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(cardShape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, cardShape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        PreviewImage(preview.imageUrl, compact)
        // weight(1f) gives the text whatever width the thumbnail leaves: the whole row when there
        // is no image, or the row minus 48.dp or 96.dp.
        PreviewText(
            preview,
            compact,
            Modifier
                .weight(1f)
                .padding(horizontal = textPadding, vertical = verticalPadding),
        )
    }
}

/**
 * The card's thumbnail, or nothing at all when no [url] was fetched. A failed load collapses to
 * the same outcome as having had no image to begin with, leaving [PreviewText] to fill the card
 * rather than a broken-image placeholder.
 */
@Composable
private fun PreviewImage(url: String?, compact: Boolean) {
    // Keyed on url, so a failure is forgotten when the URL changes and the new image gets its own
    // load attempt.
    var failed by remember(url) { mutableStateOf(false) }
    // Returning before AsyncImage leaves the row with no thumbnail at all, so PreviewText's
    // weight(1f) takes the full card width.
    if (url.isNullOrBlank() || failed) return
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier
            .width(if (compact) COMPACT_IMAGE_WIDTH else FULL_IMAGE_WIDTH)
            .fillMaxHeight(),
        contentScale = ContentScale.Crop,
        onError = { failed = true },
    )
}

/**
 * The card's text column: the upper-cased site name (omitted entirely when the fetched data
 * had none — never shown empty), the page title (falling back to showing the raw URL itself as
 * the title, never blank, when the page had no title), and up to two lines of description when
 * not [compact].
 */
@Composable
private fun PreviewText(preview: LinkPreview, compact: Boolean, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank site name is treated as absent and the label is skipped rather than shown empty.
        preview.siteName?.takeIf { it.isNotBlank() }?.let { siteName ->
            Text(
                text = siteName.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A blank title is treated like a missing one, so the title line is never empty.
        val title = preview.title?.takeIf { it.isNotBlank() } ?: preview.url
        Text(
            text = title,
            style = if (compact) {
                MaterialTheme.typography.bodySmall
            } else {
                MaterialTheme.typography.bodyMedium
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (!compact) {
            preview.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
