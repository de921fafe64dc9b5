/*
 * Click callback that passes its stored note to the delete-confirmation handler.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note

private class ConfirmDeleteAction(
    private val onConfirmDelete: (Note) -> Unit,
    private val note: Note,
) : Function0<Unit> {
    override fun invoke() {
        onConfirmDelete(note)
    }
}
