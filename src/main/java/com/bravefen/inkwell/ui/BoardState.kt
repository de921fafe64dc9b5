package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.Note

/** Everything the board shows, as one immutable value the screen recomposes from. */
data class BoardState(
    val destination: Destination = Destination.Notes,
    val notes: List<Note> = emptyList(),
    val labels: List<Label> = emptyList(),
    val query: String = "",
    val filters: BoardFilters = BoardFilters(),
    val loading: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
    /** Note currently open in the editor, or null while none is. */
    val editing: Note? = null,
    val editingSession: Long = 0,
) {
    /**
     * A query of only whitespace counts as no search, so it still allows drag reordering on the
     * Notes destination when no filters are set.
     */
    val searching: Boolean get() = query.isNotBlank()

    /** Filtering is offered only on the Notes destination. */
    val filterable: Boolean get() = destination == Destination.Notes

    /** Drag reordering is offered only when the board shows every note unsearched. */
    val reorderable: Boolean get() = filterable && filters.count == 0 && !searching

    /** True everywhere except the Archive destination. */
    val marksArchived: Boolean get() = destination != Destination.Archive
}
