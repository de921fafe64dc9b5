package com.bravefen.inkwell.ui

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteEdit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.NoteFacets
import com.bravefen.inkwell.core.NoteQuery

/**
 * Builds a [NoteQuery] for a board view, optionally narrowed by [labelId] and [facets].
 */
internal fun query(
    view: String,
    labelId: String? = null,
    facets: NoteFacets? = null,
) = NoteQuery(view, labelId, null, facets)

/**
 * Builds a [NoteDraft] carrying only the note's [content].
 */
internal fun draft(
    content: String,
) = NoteDraft(content, null)

/** The sentinel id for a new, not-yet-saved note. */
const val DRAFT_ID = ""

/** The in-memory draft a fresh editor opens on. */
internal fun blankDraft(): Note =
    Note(
        DRAFT_ID,
        "",
        "",
        0L,
        false,
        false,
        false,
        null,
        null,
        null,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        null,
        null,
        NoteAccess.OWNER.wire,
        false,
        null,
    )

/**
 * What the board holds, and how it changes.
 */
class BoardViewModel(
    private val core: Inkwell,
    /** Called after every save, which may have changed a reminder. */
    private val onRemindersChanged: () -> Unit = {},
    /** Reads a picked attachment's bytes. */
    private val readFile: (Uri) -> PickedFile = { PickedFile.Refused(FALLBACK_ERROR) },
) : ViewModel() {

    var state by mutableStateOf(BoardState())
        private set

    /**
     * Set when a draft is closed, so that a creation still in flight for it
     * does not reopen the editor.
     */
    private var draftDismissed = false

    init {
        refresh()
        refreshLabels()
    }

    /** What the board is showing. */
    fun open(destination: Destination) {
        // A debounced search still pending would load its own destination and overwrite this
        // page's notes once its delay ran out.
        searchJob?.cancel()
        // Filters and the query do not carry over to another destination.
        state = state.copy(destination = destination, filters = BoardFilters(), query = "")
        refresh()
    }

    /** Narrow (or clear) the filters and re-run the query. */
    fun filter(filters: BoardFilters) {
        state = state.copy(filters = filters)
        refresh()
    }

    /** Re-run the current query. */
    fun refresh() {
        viewModelScope.launch {
            state = state.copy(loading = true)
            try {
                val destination = state.destination
                val filters = state.filters
                val query = state.query
                // Destination, filters and query are read here on the main thread, so the load
                // works from one snapshot even if state changes while it runs.
                val notes = withContext(Dispatchers.IO) { load(destination, filters, query) }
                state = state.copy(notes = notes, loading = false, error = null)
            } catch (e: Exception) {
                state = state.copy(loading = false, error = e.shownAs())
            }
        }
    }

    /**
     * What to actually ask the core for.
     */
    private fun load(destination: Destination, filters: BoardFilters, text: String): List<Note> {
        // Archive, Trash and label pages get facets from default filters, so only the search text
        // narrows them; the board's label filters apply on Notes alone.
        val facets = BoardFilters().facets(text)
        // Notes uses the plain notes view unless a search or a label filter is active.
        val view = if (text.isBlank() && filters.labelIds.isEmpty()) VIEW_NOTES else VIEW_ALL

        return when (destination) {
            // Notes alone passes the board's own filters, label filters included.
            Destination.Notes -> core.listNotes(query(view, null, filters.facets(text)))
            Destination.Archive -> core.listNotes(query(VIEW_ARCHIVE, null, facets))
            Destination.Trash -> core.listNotes(query(VIEW_TRASH, null, facets))
            Destination.Reminders -> core.reminderNotes()
            is Destination.WithLabel ->
                core.listNotes(query(VIEW_ALL, destination.id, facets))
        }
    }

    /** Reload what there is to file pages under. */
    fun refreshLabels() {
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { core.listLabels() } }
                .onSuccess { labels ->
                    state = state.copy(labels = labels)
                    // What no longer exists cannot be filtered by either.
                    val kept = state.filters.labelIds.intersect(labels.map { it.id }.toSet())
                    if (kept != state.filters.labelIds) {
                        // filter also re-runs the query.
                        filter(state.filters.copy(labelIds = kept))
                    }
                    // A label page whose label is gone falls back to Notes.
                    val page = state.destination
                    if (page is Destination.WithLabel && labels.none { it.id == page.id }) {
                        // open also clears the filters and the query.
                        open(Destination.Notes)
                    }
                }
                .onFailure {
                    // The filters are left untouched when the labels cannot be loaded.
                    state = state.copy(labels = emptyList())
                }
        }
    }

    /** The pending debounced search, cancelled when a newer one starts. */
    private var searchJob: Job? = null

    /** Debounced search. */
    fun search(text: String) {
        // A non-blank search from Reminders searches Notes instead.
        val showing = if (text.isNotBlank() && state.destination == Destination.Reminders) {
            Destination.Notes
        } else {
            state.destination
        }
        state = state.copy(destination = showing, query = text)
        searchJob?.cancel()

        // Clearing the text reloads at once, with no debounce.
        if (text.isBlank()) {
            refresh()
            return
        }

        searchJob = viewModelScope.launch {
            // Each keystroke cancels the previous job and restarts the wait. For example, three
            // keystrokes 100 ms apart give one search, 180 ms after the last.
            delay(SEARCH_DEBOUNCE_MS)
            state = state.copy(loading = true)
            try {
                val filters = state.filters
                val out =
                    withContext(Dispatchers.IO) { load(showing, filters, text) }
                state = state.copy(notes = out, loading = false, error = null)
            } catch (e: Exception) {
                state = state.copy(loading = false, error = e.shownAs())
            }
        }
    }

    /** Open a note by id. */
    fun openNoteById(id: String) {
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { core.getNote(id) }
            }.onSuccess { beginSession(it) }
        }
    }

    /** Open a note in the editor. */
    fun openNote(note: Note) = beginSession(note)

    /**
     * Open the editor on [note], starting a new editing session.
     */
    private fun beginSession(note: Note? = state.editing) {
        // The session counter rises on every open, so reopening the same note still counts as a
        // new session.
        state = state.copy(editing = note, editingSession = state.editingSession + 1)
    }

    /** Start a new note and open the editor on it. */
    fun compose() {
        // Cleared so a dismissal of an earlier draft does not stop this one from opening once
        // created.
        draftDismissed = false
        beginSession(blankDraft())
    }

    /**
     * Keep text or files shared from another app as a new note. When files
     * are shared, the note may have an empty body.
     */
    fun captureShared(
        text: String?,
        files: List<Uri> = emptyList(),
    ) {
        val body = text.orEmpty().trim()
        if (body.isEmpty() && files.isEmpty()) return

        draftDismissed = false
        // This keeps whatever note the editor shows and only starts a new session.
        beginSession()
        // allowEmpty lets a share of files alone create a note with an empty body, which the
        // attachments then go into.
        createFromDraft(body, allowEmpty = files.isNotEmpty()) { saved ->
            if (files.isNotEmpty()) onEditorAction(saved, EditorAction.Attach(files))
        }
    }

    /**
     * Actions on a draft that has no id yet: the draft is created first, and
     * the action is then applied to the created note.
     */
    private fun onDraftAction(draft: Note, action: EditorAction) {
        when (action) {
            is EditorAction.Close, EditorAction.Trash -> {
                // Closing or trashing a draft drops it.
                draftDismissed = true
                state = state.copy(editing = null)
            }
            is EditorAction.SaveText -> createFromDraft(action.body)
            is EditorAction.Attach ->
                // Attachments need a stored note; create it first, even if empty.
                createFromDraft(draft.body, allowEmpty = true) { saved ->
                    onEditorAction(saved, action)
                }
            EditorAction.DismissError -> dismissError()
            else -> createFromDraft(draft.body) { saved ->
                onEditorAction(saved, action)
            }
        }
    }

    private fun createFromDraft(
        body: String,
        allowEmpty: Boolean = false,
        then: (Note) -> Unit = {},
    ) {
        // A blank body creates nothing unless allowEmpty is set; the stored body is trimmed.
        if (body.trim().isEmpty() && !allowEmpty) return

        viewModelScope.launch {
            state = state.copy(saving = true)
            try {
                val created = withContext(Dispatchers.IO) { core.createNote(draft(body.trim())) }
                // The created note is prepended only on the plain Notes list with no search
                // running; other lists keep their notes until the next load.
                val notes = if (state.destination == Destination.Notes && state.searching.not())
                    listOf(created) + state.notes
                else state.notes
                withContext(Dispatchers.IO) { onRemindersChanged() }
                state = state.copy(
                    notes = notes,
                    saving = false,
                    error = null,
                    // A draft dismissed while it was being saved stays closed.
                    editing = if (draftDismissed) state.editing else created,
                )
                // Continue with the created note unless the draft was dismissed.
                if (!draftDismissed) state.editing?.let { then(it) }
            } catch (e: Exception) {
                state = state.copy(saving = false, error = e.shownAs())
            }
        }
    }

    fun onEditorAction(note: Note, action: EditorAction) {
        // A note that has no id yet was being written, not saved. Everything
        // else presupposes one.
        if (note.id.isEmpty()) {
            onDraftAction(note, action)
            return
        }
        val id = note.id

        when (action) {
            EditorAction.Close -> {
                state = state.copy(editing = null)
            }
            EditorAction.DismissError -> dismissError()
            is EditorAction.SaveText ->
                mutate { it.updateNote(id, listOf(NoteEdit.Body(action.body))) }
            is EditorAction.SetPinned -> edit(id, NoteEdit.Pinned(action.pinned))
            is EditorAction.SetArchived ->
                mutate(closeEditor = true) { it.updateNote(id, listOf(NoteEdit.Archived(action.archived))) }
            EditorAction.Trash ->
                mutate(closeEditor = true) { it.trashNote(id) }
            EditorAction.Restore ->
                mutate(closeEditor = true) { it.restoreNote(id) }
            EditorAction.DeleteForever ->
                mutate(closeEditor = true) {
                    it.deleteNoteForever(id)
                    // The editor closes anyway, so no note is returned.
                    null
                }
            is EditorAction.SetLabels -> mutate { it.setNoteLabels(id, action.labelIds) }
            is EditorAction.CreateLabel -> {
                val name = action.name.trim()
                if (name.isNotEmpty()) {
                    mutate {
                        val created = it.createLabel(name)
                        // The new label is added to the note's manual labels, with duplicates
                        // removed.
                        it.setNoteLabels(id, (note.manualLabelIds + created.id).distinct())
                    }
                    // The labels are reloaded so the new label is offered in the list.
                    refreshLabels()
                }
            }
            is EditorAction.SetReminder -> edit(id, NoteEdit.RemindAt(action.at))
            EditorAction.ClearReminder -> edit(id, NoteEdit.ClearRemindAt)
            EditorAction.CompleteReminder -> mutate { it.completeReminder(id) }
            is EditorAction.SnoozeReminder ->
                mutate { it.snoozeReminder(id, action.minutes) }
            is EditorAction.SetRecurrence ->
                edit(id, action.rule?.let { NoteEdit.Recurrence(it) } ?: NoteEdit.ClearRecurrence)
            is EditorAction.Attach -> attach(id, action.uris)
            is EditorAction.RemoveAttachment ->
                mutate { it.deleteAttachment(id, action.attachmentId) }
            is EditorAction.RemovePreview ->
                mutate { it.deletePreview(id, action.previewId) }
        }
    }

    /**
     * Stores each picked file in the note. Files that could not be read are
     * named in the notice shown afterwards.
     */
    private fun attach(id: String, uris: List<Uri>) {
        val refused = mutableListOf<String>()

        // The notice is evaluated after the change has run, so it sees every reason collected in
        // the loop, one per line. No refusals gives null, which clears the error.
        mutate(notice = { refused.takeIf(List<String>::isNotEmpty)?.joinToString("\n") }) { core ->
            var latest: Note? = null
            for (uri in uris) {
                when (val file = readFile(uri)) {
                    // A file that cannot be read is noted; the others are still stored.
                    is PickedFile.Ready ->
                        latest = core.addAttachment(id, file.name, file.mime, file.bytes)
                    is PickedFile.Refused -> refused += file.reason
                }
            }
            // This is the note returned by the last stored file. It is null when nothing could be
            // read, and the editor then keeps its note.
            latest
        }
    }

    private fun edit(id: String, change: NoteEdit) =
        mutate { it.updateNote(id, listOf(change)) }

    /**
     * Run a change against the core, then reload the list and show what the
     * core found.
     *
     * An open editor takes the note the change returned if it is the one it shows; else it keeps the note it had
     * (a change that returns late must not swap another note in). [closeEditor] closes it instead.
     */
    private fun mutate(
        closeEditor: Boolean = false,
        notice: () -> String? = { null },
        change: (Inkwell) -> Note?,
    ) {
        viewModelScope.launch {
            state = state.copy(saving = true)
            try {
                val updated = withContext(Dispatchers.IO) { change(core) }
                val notes = withContext(Dispatchers.IO) {
                    load(state.destination, state.filters, state.query)
                }
                withContext(Dispatchers.IO) { onRemindersChanged() }
                state = state.copy(
                    notes = notes,
                    saving = false,
                    error = notice(),
                    editing = if (closeEditor) null else state.editing?.let { open -> updated?.takeIf { it.id == open.id } ?: open },
                )
            } catch (e: Exception) {
                state = state.copy(saving = false, error = e.shownAs())
            }
        }
    }

    /** Tick or untick a checklist item. */
    fun toggleItem(note: Note, index: Int, checked: Boolean) =
        mutate { it.setItemChecked(note.id, index.toString(), checked) }

    /** Rewrite the order of the notes behind the board. */
    fun reorder(orderedIds: List<String>) {
        // The result is discarded; returning null keeps the editor's note.
        mutate { it.reorderNotes(orderedIds).let { null } }
    }

    /** Dismiss the standing error, if a mutation left one. */
    fun dismissError() {
        state = state.copy(error = null)
    }

    companion object {
        /** Delay before a search runs after the last keystroke. */
        private const val SEARCH_DEBOUNCE_MS = 180L
        private const val VIEW_ALL = "all"
        private const val VIEW_ARCHIVE = "archived"
        private const val VIEW_NOTES = "notes"
        private const val VIEW_TRASH = "trash"
    }
}
