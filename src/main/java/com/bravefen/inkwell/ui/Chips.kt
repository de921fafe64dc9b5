package com.bravefen.inkwell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravefen.inkwell.R

/** Corner radius of the small board badges. */
internal val CHIP_RADIUS = 6.dp

/**
 * A board badge in the shared per-mode chip tint pair; one-line ellipsis keeps a long label short.
 */
@Composable
internal fun TintChip(
    text: String,
    tintKey: String,
) {
    // The same dark flag picks both colours, so foreground and background always come from one
    // mode's pair.
    val dark = isSystemInDarkTheme()
    val tint = noteTint(tintKey)
    // Clipping before the background rounds the fill, and padding after it keeps the text inside
    // the tinted area.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = tint.chipForeground(dark),
        modifier = Modifier
            .clip(RoundedCornerShape(CHIP_RADIUS))
            .background(tint.chipBackground(dark))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * The plain-text mark for a FROM-scoped label chip.
 */
@Composable
internal fun FromTextMark() {
    Text(
        text = stringResource(R.string.label_from_tag),
        modifier = Modifier.padding(start = 8.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
