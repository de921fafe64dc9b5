/*
 * Checkbox callback that pairs its stored note with an item index and checked flag before
 * forwarding them.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note

private class ToggleItemAction(
    private val onToggleItem: (Note, Int, Boolean) -> Unit,
    private val note: Note,
) : Function2<Int, Boolean, Unit> {
    override fun invoke(
        index: Int,
        checked: Boolean
    ) {
        onToggleItem(note, index, checked)
    }
}
