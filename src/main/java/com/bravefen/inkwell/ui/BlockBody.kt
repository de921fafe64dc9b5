/*
 * Renders a note body as a column of prose blocks and checkbox task blocks, passing every edit
 * back as a whole new block list through onChange. Focus moves by id: BlockBody keeps one
 * FocusRequester per block id, the task callbacks choose which id gets focus next, and a
 * LaunchedEffect asks that id's requester for focus once the id arrives as [focus]. Each field
 * tracks its own focused state and, while focused and editable, shows chips for tags that match
 * the `#` query at the caret. Leaving a prose block lets promotingTasks rewrite the list.
 */
package com.bravefen.inkwell.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Label

/** Minimum interactive size inside task rows; also the indent of their tag suggestions. */
private val ROW_TOUCH = 36.dp

/**
 * The note body as a list of prose and task blocks, with `#tag` suggestions under the
 * focused field.
 *
 * [focus] names a block to focus once it is composed; the request is then cleared
 * through [onFocus].
 */
@Composable
fun BlockBody(
    blocks: List<EditorBlock>,
    readOnly: Boolean,
    focus: Long?,
    tags: List<Label>,
    onChange: (List<EditorBlock>) -> Unit,
    onFocus: (Long?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept across recompositions and keyed by block id, so a block keeps the same requester when
    // blocks are added, removed or reordered.
    val requesters = remember { mutableMapOf<Long, FocusRequester>() }

    // The effect runs after composition, so a block added in the same pass already has its
    // requester. Clearing the request afterwards lets the same id be requested again, because the
    // effect restarts only when [focus] changes.
    LaunchedEffect(focus) {
        if (focus != null) {
            requesters[focus]?.requestFocus()
            onFocus(null)
        }
    }

    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        blocks.forEachIndexed { index, block ->
            val requester = requesters.getOrPut(block.id) { FocusRequester() }
            // Copies the list and replaces the element at the index captured in this pass, so no
            // block list passed in is ever modified in place.
            fun replaceAt(updated: EditorBlock) {
                onChange(blocks.toMutableList().also { it[index] = updated })
            }
            if (block.isTask) {
                TaskBlock(
                    block = block,
                    readOnly = readOnly,
                    tags = tags,
                    requester = requester,
                    onChange = { replaceAt(it) },
                    onEnter = {
                        val fresh = blocks.nextId()
                        onChange(afterEnter(blocks, index, fresh))
                        onFocus(if (blocks[index].value.text.isBlank()) block.id else fresh)
                    },
                    onDelete = {
                        val remaining = blocks.withoutIndex(index)
                        onChange(remaining)
                        onFocus(remaining.getOrNull((index - 1).coerceAtLeast(0))?.id)
                    },
                )
            } else {
                ProseBlock(
                    block = block,
                    readOnly = readOnly,
                    tags = tags,
                    requester = requester,
                    onChange = { replaceAt(it) },
                    onBlur = {
                        val promoted = blocks.promotingTasks(index)
                        if (promoted !== blocks) onChange(promoted)
                    },
                )
            }
        }
    }
}

/**
 * A multi-line field with a hint. Losing focus calls [onBlur], and tag suggestions appear only
 * while the field is focused and editable.
 */
@Composable
private fun ProseBlock(
    block: EditorBlock,
    readOnly: Boolean,
    tags: List<Label>,
    requester: FocusRequester,
    onChange: (EditorBlock) -> Unit,
    onBlur: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.Top) {
        BlockField(
            value = block.value,
            onValueChange = { onChange(block.copy(value = it)) },
            modifier = Modifier
                .focusRequester(requester)
                .onFocusChanged {
                    // Every focus change is recorded, but only a change to unfocused triggers
                    // onBlur.
                    focused = it.isFocused
                    if (!it.isFocused) onBlur()
                },
            enabled = !readOnly,
            hint = R.string.editor_body_hint,
        )
        if (focused && !readOnly) {
            TagSuggestions(block.value, tags, onPick = { onChange(block.copy(value = it)) })
        }
    }
}

/**
 * A checkbox row with a single-line field; the keyboard's Next action calls [onEnter].
 * Checked tasks are shown struck through.
 */
@Composable
private fun TaskBlock(
    block: EditorBlock,
    readOnly: Boolean,
    tags: List<Label>,
    requester: FocusRequester,
    onChange: (EditorBlock) -> Unit,
    onEnter: () -> Unit,
    onDelete: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Lowers the minimum touch size for the checkbox and delete button so task rows stay compact.
    // The value is also the start indent used below.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides ROW_TOUCH) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = block.checked == true,
                onCheckedChange = { onChange(block.copy(checked = it)) },
                enabled = !readOnly,
            )
            BlockField(
                value = block.value,
                onValueChange = { onChange(block.copy(value = it)) },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(requester)
                    .onFocusChanged { focused = it.isFocused },
                enabled = !readOnly,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    textDecoration = if (block.checked == true) TextDecoration.LineThrough else null,
                ),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { onEnter() }),
            )
            // Read-only notes get no delete button, so onDelete cannot fire for them.
            if (!readOnly) {
                IconButton(onClick = onDelete) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = stringResource(R.string.editor_remove_item),
                    )
                }
            }
        }
    }
    // This is emitted next to the Row rather than inside it, so the chips appear on their own line
    // in the caller's Column. The ROW_TOUCH indent lines them up under the text instead of under
    // the checkbox.
    if (focused && !readOnly) {
        TagSuggestions(
            block.value,
            tags,
            onPick = { onChange(block.copy(value = it)) },
            modifier = Modifier.padding(start = ROW_TOUCH),
        )
    }
}

/**
 * The shared block field with an optional hint shown while it is empty. The two
 * lambdas given to [arrowKeysMoveCaret] tell whether the caret sits on the field's
 * first or last line.
 */
@Composable
private fun BlockField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    singleLine: Boolean = false,
    @StringRes hint: Int? = null,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The theme's onSurface colour replaces the colour of any style passed in, and the hint uses
    // the same style so its text lines up with the field's.
    val style = textStyle.copy(color = MaterialTheme.colorScheme.onSurface)
    // Filled in by onTextLayout. Until the first layout, lineOf returns 0 and lineCount counts as
    // 1, so the caret is treated as being on both the first and the last line.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val lineOf = { offset: Int -> layout?.getLineForOffset(offset) ?: 0 }
    val arrowModifier = Modifier.arrowKeysMoveCaret(
        { lineOf(value.selection.end) == 0 },
        { lineOf(value.selection.end) == (layout?.lineCount ?: 1) - 1 },
    )

    Box(modifier) {
        // The hint is drawn under the text field in the same Box and shows only while the text is
        // empty.
        if (hint != null && value.text.isEmpty()) {
            Text(
                text = stringResource(hint),
                style = style,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().then(arrowModifier),
            enabled = enabled,
            textStyle = style,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            singleLine = singleLine,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            onTextLayout = { layout = it },
        )
    }
}

/**
 * Shows a scrollable row of tag chips for the `#` query at the caret. Picking a chip replaces the
 * field value with the text returned by insertTag.
 */
@Composable
private fun TagSuggestions(
    value: TextFieldValue,
    tags: List<Label>,
    onPick: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
) {
    val cursor = value.selection.end
    // A selection range gives no query, so chips appear only for a bare caret.
    val query = if (value.selection.collapsed) tagQueryAt(value.text, cursor) else null
    // Suggestions are recomputed only when the query text or the tag list changes, not on every
    // caret move. Tags whose count is null rank as if they had count 0.
    val suggestions = remember(query?.query, tags) {
        if (query != null) suggestTags(tags, query.query, { it.name }, { it.count ?: 0L }) else emptyList()
    }
    // This return comes after remember, so remember is called in the same order on every
    // composition, whether or not anything is shown.
    if (query == null || suggestions.isEmpty()) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        suggestions.forEach { tag ->
            SuggestionChip(
                onClick = {
                    val (text, caret) = insertTag(value.text, query, tag.name)
                    onPick(TextFieldValue(text, selection = TextRange(caret)))
                },
                label = { Text("#${tag.name}") },
            )
        }
    }
}
