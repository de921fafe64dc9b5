package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * A full-width text field with NO background: no container fill and no bottom indicator line, in
 * every state; the text blends straight into the surrounding surface.
 *
 * [textStyle] defaults to the LocalTextStyle in scope at the call site.
 *
 * [hint] is the string resource of the placeholder. In single-line mode up/down may move focus out
 * of the field; in multi-line mode they stay with the caret.
 */
@Composable
fun PlainTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: Int? = null,
    enabled: Boolean = true,
    singleLine: Boolean = false,
    minLines: Int = 1,
    textStyle: TextStyle = LocalTextStyle.current,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // A single-line field's caret is always on its first and last line.
    val atTop = remember(singleLine) { { singleLine } }
    // Keyed on singleLine, so the same lambda is reused across recompositions and replaced only
    // when singleLine changes. In multi-line mode both return false, so Up/Down never leave the
    // field, even with the caret on the first or last line.
    val atBottom = remember(singleLine) { { singleLine } }
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .arrowKeysMoveCaret(atTop, atBottom),
        enabled = enabled,
        textStyle = textStyle,
        placeholder = hint?.let { { Text(stringResource(it)) } },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        minLines = minLines,
        colors = plainFieldColors(),
    )
}

/** Transparent containers and indicators in every state: the field shows nothing but the typed text. */
@Composable
private fun plainFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    disabledContainerColor = Color.Transparent,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    disabledIndicatorColor = Color.Transparent,
    // disabled fields keep the full onSurface text color
    disabledTextColor = MaterialTheme.colorScheme.onSurface,
)

/**
 * Keeps the hardware arrow keys with the text caret: Left/Right never move focus, and Up/Down only
 * move focus while [atTop]/[atBottom] report the caret on the first/last line.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.arrowKeysMoveCaret(
    atTop: () -> Boolean,
    atBottom: () -> Boolean,
): Modifier = focusProperties {
    // Cancelled unconditionally, so Left/Right keep focus here even with the caret at the start or
    // end of the text.
    left = FocusRequester.Cancel
    right = FocusRequester.Cancel
    // The lambdas are called inside the focusProperties block rather than read once when the
    // modifier is built. When one reports true, the direction is left unset and the default focus
    // search picks the neighbour.
    if (!atTop()) up = FocusRequester.Cancel
    if (!atBottom()) down = FocusRequester.Cancel
}
