package com.bravefen.inkwell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R

/** Corner radius of the banner. */
private val BANNER_RADIUS = 12.dp

/**
 * An error message with a dismiss button, shown in a red-tinted [Banner].
 */
@Composable
fun ErrorBanner(
    message: String,
    onDismiss: () -> Unit,
) = Banner(tintKey = "red") {
    // weight(1f) gives the message the leftover width, so long text wraps and the button stays at
    // the end.
    Text(message, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    TextButton(onClick = onDismiss) { Text(stringResource(R.string.error_dismiss)) }
}

/**
 * A tinted, bordered strip (background and border from the note tint for [tintKey]).
 * [content] is laid out in a Row; the caller supplies weight/buttons.
 */
@Composable
fun Banner(
    tintKey: String,
    content: @Composable RowScope.() -> Unit,
) {
    // Chooses the dark or light variant of the tint's colours.
    val dark = isSystemInDarkTheme()
    val tint = noteTint(tintKey)

    val shape = RoundedCornerShape(BANNER_RADIUS)
    // Modifier order matters here. The first padding is a margin outside the tint. Clip comes
    // before background so the fill is rounded, and the border reuses the same shape. The last
    // padding insets only the start of the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(shape)
            .background(tint.background(dark))
            .border(1.dp, tint.border(dark), shape)
            .padding(start = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
