package com.bravefen.inkwell.ui

import android.net.Uri

/** Everything the UI can ask of the editor. */
sealed interface EditorAction {
    /**
     * Carries the whole body text rather than a change to it.
     */
    data class SaveText(val body: String) : EditorAction
    data class SetPinned(val pinned: Boolean) : EditorAction
    data class SetArchived(val archived: Boolean) : EditorAction
    data class SetLabels(val labelIds: List<String>) : EditorAction
    data class CreateLabel(val name: String) : EditorAction
    /**
     * The time travels as a String; this type does not fix its format.
     */
    data class SetReminder(val at: String) : EditorAction
    /** The reminder's recurrence rule; may be null. */
    data class SetRecurrence(val rule: String?) : EditorAction
    /**
     * Payload-free actions are data objects: one shared instance each, with a readable toString.
     */
    data object ClearReminder : EditorAction
    data object CompleteReminder : EditorAction
    /** Snooze the reminder by this many minutes. */
    data class SnoozeReminder(val minutes: Long) : EditorAction
    /** Attach these URIs to the note. */
    data class Attach(val uris: List<Uri>) : EditorAction
    data class RemoveAttachment(val attachmentId: String) : EditorAction
    data class RemovePreview(val previewId: String) : EditorAction
    /** Move the note to the trash. */
    data object Trash : EditorAction
    /** Bring a trashed note back. */
    data object Restore : EditorAction
    /** Delete the note permanently. */
    data object DeleteForever : EditorAction
    data object Close : EditorAction
    data object DismissError : EditorAction
}

/**
 * Snooze lengths are in minutes, as SnoozeReminder expects.
 */
internal const val SNOOZE_HOUR = 60L

/**
 * 60 × 24 = 1440 minutes.
 */
const val SNOOZE_DAY = 60L * 24L
