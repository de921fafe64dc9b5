/*
 * Shows a short snackbar saying a note was trashed, with an undo action that restores the note.
 */
package com.bravefen.inkwell.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import com.bravefen.inkwell.core.Note

import kotlinx.coroutines.CoroutineScope

private class ShowTrashedSnackbar(
    private val snackbars: SnackbarHostState,
    private val trashedMessage: String,
    private val undoLabel: String,
    private val onNoteAction: (Note, EditorAction) -> Unit,
    private val note: Note,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the snackbar is dismissed, times out or has its action tapped.
        val result: SnackbarResult = snackbars.showSnackbar(
            trashedMessage,
            undoLabel,
            duration = SnackbarDuration.Short,
        )
        // Only a tap on the undo label restores the note; a dismissal or timeout leaves it
        // trashed.
        if (result == SnackbarResult.ActionPerformed) {
            onNoteAction(note, EditorAction.Restore)
        }
    }
}
