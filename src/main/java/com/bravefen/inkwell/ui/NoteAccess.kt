package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Note

/**
 * Effective access on a note; [wire] is the permission string the note carries.
 */
enum class NoteAccess(val wire: String) {
    OWNER("owner"),
    EDIT("edit"),
    VIEW("view")
}

/** How this viewer reaches the note: an unknown permission value falls back to [NoteAccess.OWNER]. */
internal val Note.access: NoteAccess
    get() = NoteAccess.entries.firstOrNull { it.wire == permission } ?: NoteAccess.OWNER

/**
 * Whether this viewer can't edit the note here: trashed notes and view-only
 * notes are both read-only.
 */
internal val Note.readOnlyHere: Boolean
    get() = trashed || access == NoteAccess.VIEW

/**
 * Whether this viewer gets the owner's controls here: the note is not
 * read-only here and the viewer is its owner.
 */
internal val Note.ownerControlsHere: Boolean
    get() = !readOnlyHere && access == NoteAccess.OWNER

/** Ids of the labels attached directly, leaving out tag-derived ones. */
internal val Note.manualLabelIds: List<String>
    get() = labels.filterNot { it.viaTag }.map { it.id }
