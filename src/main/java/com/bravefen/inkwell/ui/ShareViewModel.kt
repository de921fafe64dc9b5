package com.bravefen.inkwell.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bravefen.inkwell.core.CoreException
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.Member
import com.bravefen.inkwell.core.NoteShare
import com.bravefen.inkwell.core.ShareGroup
import com.bravefen.inkwell.core.ShareTarget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the share dialog for one note: loads the sharing directory
 * and the note's existing grants, offers members and groups as
 * targets, and applies share/unshare through the core.
 */
class ShareViewModel(
    private val core: Inkwell,
    private val onStoreChanged: () -> Unit,
) : ViewModel() {
    var state by mutableStateOf(ShareState())
        private set

    /** The load for the open note: a new open or a close calls it off, so it can't land late. */
    private var load: Job? = null

    /** Open the dialog for [noteId] and load its grants. */
    fun open(noteId: String) {
        // A fresh ShareState drops any members, grants or errors left from a previous note.
        state = ShareState(noteId = noteId, loading = true)
        load?.cancel()
        load = viewModelScope.launch {
            try {
                val linked = withContext(Dispatchers.IO) { core.syncStatus().linked }
                // An unlinked store stops here, so the directory and grants are never requested.
                if (!linked) {
                    state = state.copy(loading = false, needsServer = true)
                    return@launch
                }
                val directory = core.shareDirectory()
                val shares = core.noteShares(noteId)
                state = state.copy(
                    loading = false,
                    members = directory.members,
                    groups = directory.groups,
                    shares = shares,
                )
            } catch (e: CoreException) {
                // Load failures go to loadError; write failures go to error.
                state = state.copy(loading = false, loadError = e.shownAs())
            }
        }
    }

    /** Close the dialog and drop its state. */
    fun close() {
        load?.cancel()
        state = ShareState()
    }

    /** Share the open note with [target] at [permission]. */
    fun share(target: ShareTarget, permission: String) = write { noteId ->
        core.shareNote(noteId, target, permission)
    }

    /** Remove one grant by its id. */
    fun unshare(shareId: String) = write { noteId ->
        core.unshareNote(noteId, shareId)
    }

    /** Run a mutation on the open note then swap in the returned grants. */
    private fun write(call: suspend (String) -> List<NoteShare>) {
        // With no note open, before open or after close, the mutation is dropped without calling
        // the core.
        val noteId = state.noteId ?: return
        // Clearing error hides the last failure while the new write runs.
        state = state.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                val shares = call(noteId)
                // Listeners are told of the change only after the core call succeeds; a
                // CoreException skips this.
                onStoreChanged()
                // The grants list is replaced by what the call returned, not reloaded from the
                // core.
                state = state.copy(busy = false, shares = shares)
            } catch (e: CoreException) {
                state = state.copy(busy = false, error = e.shownAs())
            }
        }
    }
}

/** Which target a grant points at, as the dialog's ShareTarget. */
val NoteShare.target: ShareTarget
    get() = targetOf(member, group)

/** A group grant targets the group; otherwise the member, or an empty id if none. */
internal fun targetOf(member: Member?, group: ShareGroup?): ShareTarget =
    if (group != null) ShareTarget.Group(group.id) else ShareTarget.Member(member?.id ?: "")
