/*
 * Click callback that hands its stored note to the open-note handler.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note

private class OpenNoteAction(
    private val onOpenNote: (Note) -> Unit,
    private val note: Note,
) : Function0<Unit> {
    override fun invoke() {
        onOpenNote(note)
    }
}
