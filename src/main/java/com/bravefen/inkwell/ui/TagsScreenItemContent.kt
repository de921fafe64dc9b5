/*
 * Draws the tag row at a lazy-list index, using the label from items and the busy flag from state.
 * Each of its four callbacks stores a TagDialog in the shared dialog state.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bravefen.inkwell.core.Label

internal class TagsScreenItemContent(
    private val items: List<Label>,
    private val state: TagsState,
    private val dialog: MutableState<TagDialog?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val t = items[index]
        // Each action is remembered with t as its key, so it is rebuilt only when this row's label
        // changes.
        TagRow(
            label = t,
            enabled = !state.busy,
            onColour = remember(t) { TagColourAction(t, dialog) },
            onRename = remember(t) { TagRenameAction(t, dialog) },
            onMerge = remember(t) { TagMergeAction(t, dialog) },
            onDelete = remember(t) { TagDeleteAction(t, dialog) },
        )
    }
}
