package com.bravefen.inkwell.ui

/**
 * Effective access on a note; [wire] is the permission string the note carries.
 */
enum class NoteAccess(val wire: String) {
    OWNER("owner"),
    EDIT("edit"),
    VIEW("view")
}
