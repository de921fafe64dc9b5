package com.bravefen.inkwell.core

/**
 * A share of a note with a member or a group.
 */
data class NoteShare (
    var id: kotlin.String,
    var member: Member?,
    var group: ShareGroup?,
    var permission: kotlin.String
) {
    /**
     * Empty; extensions on NoteShare.Companion can add static-style helpers here.
     */
    companion object
}
