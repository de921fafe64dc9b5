/*
 * Shared Compose building blocks for Inkwell screens: a tone-coloured rounded panel, a notice
 * built on it, a dropdown menu row, confirmation dialogs, a back button and muted hint text. Panel
 * turns its Tone into a palette key through tintKey, looks that key up with noteTint, and picks
 * the light or dark colours from the system theme. Notice fills a Panel with text and optional
 * buttons. ConfirmDeleteDialog only passes fixed resource strings to ConfirmDialog.
 */
package com.bravefen.inkwell.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R

/**
 * One radius serves both the clip and the border shape, so the border line follows the clipped
 * background corners exactly.
 */
private val PANEL_RADIUS = 12.dp

/**
 * The standard Inkwell panel surface. The background and the matching border are two parts of the
 * same colour-coded style (default=neutral, yellow=warning, red=error), resolved from the
 * app's note-tint palette.
 */
@Composable
fun Panel(tone: Tone = Tone.NEUTRAL, content: @Composable () -> Unit) {
    // Reads the device's dark-theme setting, so panel colours follow the system rather than any
    // app-level theme choice.
    val isDark = isSystemInDarkTheme()
    // For example, Tone.WARN becomes the key "yellow" before the palette lookup.
    val tint = noteTint(tone.tintKey())
    // Modifier order matters here. The clip comes before the background so the fill is rounded.
    // The border comes after it so it is drawn on top. The padding comes last so content sits
    // inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PANEL_RADIUS))
            .background(tint.background(isDark))
            .border(1.dp, tint.border(isDark), RoundedCornerShape(PANEL_RADIUS))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) { content() }
}

/**
 * A Panel carrying an informational/warning message, an optional action button (`onAction`), and
 * an optional close button (`onDismiss`).
 */
@Composable
fun Notice(
    tone: Tone,
    title: String,
    body: String,
    onDismiss: (() -> Unit)? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Panel(tone) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(body, style = MaterialTheme.typography.bodyMedium)
        // The action button appears only when both the label and the callback are given. Either
        // one alone shows nothing.
        if (actionLabel != null && onAction != null) TextButton(onAction) { Text(actionLabel) }
        // The close button's label always comes from a fixed resource, so callers cannot change
        // it.
        if (onDismiss != null) TextButton(onDismiss) { Text(stringResource(R.string.error_dismiss)) }
    }
}

/** A dropdown-menu row that closes the menu and runs [onClick]. */
@Composable
fun MenuItem(@StringRes labelRes: Int, onClose: () -> Unit, onClick: () -> Unit) {
    // onClose runs before onClick, so the menu has already been asked to close when the action
    // starts.
    DropdownMenuItem(
        text = { Text(stringResource(labelRes)) },
        onClick = { onClose(); onClick() },
    )
}

/** The standard destructive "Delete forever" confirmation. */
@Composable
fun ConfirmDeleteDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(
        title = stringResource(R.string.editor_delete_forever_title),
        body = stringResource(R.string.editor_delete_forever_body),
        confirm = stringResource(R.string.editor_delete_forever_confirm),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )

/** A generic confirmation dialog with an optional footnote line under the body. */
@Composable
fun ConfirmDialog(
    title: String,
    body: String,
    confirm: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    footnote: String? = null,
) {
    // The outside-tap and back dismissal use the same callback as the Cancel button, so every way
    // of leaving the dialog without confirming behaves the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(body, style = MaterialTheme.typography.bodyMedium)
                // Only null hides the footnote. An empty string still adds a Text and its 8dp
                // spacing.
                if (footnote != null) {
                    Text(footnote, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        },
        confirmButton = { TextButton(onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * Back navigation: an icon button carrying the shared back arrow and the
 * given content-description [label].
 */
@Composable
fun BackButton(onClick: () -> Unit, @StringRes label: Int) {
    IconButton(onClick = onClick) {
        // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(label))
    }
}

/** Muted small-print hint text. */
@Composable
fun Hint(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier = modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/**
 * The when is exhaustive, so a new Tone value will not compile until it is given a palette key
 * here.
 */
private fun Tone.tintKey(): String = when (this) {
    Tone.NEUTRAL -> "default"
    Tone.WARN -> "yellow"
    Tone.ERROR -> "red"
}
