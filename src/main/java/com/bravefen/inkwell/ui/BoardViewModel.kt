package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note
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
