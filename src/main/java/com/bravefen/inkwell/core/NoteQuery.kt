package com.bravefen.inkwell.core

/**
 * A query over the notes list: a view, an optional label id and sort order,
 * and optional search facets.
 */
data class NoteQuery (
    var view: kotlin.String,
    var labelId: kotlin.String?,
    var sort: kotlin.String?,
    var facets: NoteFacets?
) {
    /**
     * Empty; extensions on NoteQuery.Companion can add static-style factories or helpers.
     */
    companion object
}
