/*
 * Binds a stored note to an editor-action callback, so callers supply only the action.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note

private class NoteActionHandler(
    private val onNoteAction: (Note, EditorAction) -> Unit,
    private val note: Note,
) : Function1<EditorAction, Unit> {
    override fun invoke(action: EditorAction) {
        onNoteAction(note, action)
    }
}
