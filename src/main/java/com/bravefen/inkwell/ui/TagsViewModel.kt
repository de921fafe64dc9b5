package com.bravefen.inkwell.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravefen.inkwell.core.Inkwell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The labels screen's state holder: every label the store holds,
 * with the operations the browser performs on them - create, rename,
 * recolour, remove, and merge one into another.
 *
 * After every write it calls [onStoreChanged], whether or not the
 * write succeeded.
 *
 * Each write leaves `busy` set until the change has been attempted
 * and the label list re-read, so a second tap cannot start another
 * store write while the first is still running.
 */
class TagsViewModel(
    private val core: Inkwell,
    private val onStoreChanged: () -> Unit,
) : ViewModel() {

    var state by mutableStateOf(TagsState())
        private set

    init {
        refresh()
    }

    /** Reloads the label list from the store. */
    fun refresh() {
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { core.listLabels() }
            }
            // On failure the previous labels stay on screen beside the error.
            state = result.fold(
                onSuccess = { state.copy(loading = false, tags = it, error = null) },
                onFailure = { state.copy(loading = false, error = it.shownAs()) },
            )
        }
    }

    /** Creates a label named [name], trimmed; a blank name is ignored. */
    fun create(name: String) {
        val trimmed = name.trim()
        // A blank name returns before `write`, so `busy` is never set.
        if (trimmed.isEmpty()) return
        write { it.createLabel(trimmed) }
    }

    /** Renames [id] to the trimmed [name]; a blank name is ignored. */
    fun rename(id: String, name: String) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        write { it.renameLabel(id, trimmed) }
    }

    /** Changes a label's colour. */
    fun setColour(id: String, colour: String) = write { it.setLabelColor(id, colour) }

    /** Removes a label. */
    fun remove(id: String) = write { it.removeLabel(id) }

    /** Merges [sourceId] into [targetId]; merging a label into itself
     *  does nothing. */
    fun merge(sourceId: String, targetId: String) {
        if (sourceId == targetId) return
        write { it.mergeLabels(sourceId, targetId) }
    }

    /** Dismisses the error, whatever kind of attempt it came from. */
    fun dismissError() {
        state = state.copy(error = null)
    }

    /**
     * Runs one store mutation off the main thread, then reloads the
     * list and tells the rest of the app the data moved.
     *
     * If the reload fails the labels already on screen are kept; the
     * error shown is the one from the mutation, if any.
     */
    private fun write(block: (Inkwell) -> Unit) {
        // The check and the set below both run on the main thread before any coroutine starts, so
        // a second tap made while a write is running returns here.
        if (state.busy) return

        state = state.copy(busy = true, error = null)

        viewModelScope.launch {
            val bridgeError: Throwable? = runCatching {
                withContext(Dispatchers.IO) { block(core) }
            }.exceptionOrNull()

            // The list is re-read even when the mutation threw, so the screen shows whatever the
            // store now holds.
            val reread = runCatching {
                withContext(Dispatchers.IO) { core.listLabels() }
            }

            // A failed re-read keeps the current labels and is never shown as an error; only the
            // mutation's failure reaches `error`.
            state = state.copy(
                busy = false,
                tags = reread.getOrElse { state.tags },
                error = bridgeError?.shownAs(),
            )

            // Runs after `busy` is cleared, on success and on failure alike.
            onStoreChanged()
        }
    }
}
