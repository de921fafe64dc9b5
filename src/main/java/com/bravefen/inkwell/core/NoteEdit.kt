/*
 * Represents one partial note edit as a closed set of cases; each data case carries the new value
 * for one field.
 */
package com.bravefen.inkwell.core

/** A single partial edit to a note. */
sealed class NoteEdit {
    data class Body(val value: String) : NoteEdit() {
        companion object
    }
    data class Pinned(val value: Boolean) : NoteEdit() {
        companion object
    }
    data class Archived(val value: Boolean) : NoteEdit() {
        companion object
    }
    data class RemindAt(val value: String) : NoteEdit() {
        companion object
    }
    /**
     * RemindAt holds a non-null String, so removing a reminder needs this separate case.
     */
    object ClearRemindAt : NoteEdit()
    data class Recurrence(val value: String) : NoteEdit() {
        companion object
    }
    object ClearRecurrence : NoteEdit()

    companion object
}
