package com.bravefen.inkwell.core

/** A note with its labels, checklist items, attachments, link previews and sharing state. */
data class Note(
    var id: String,
    var displayTitle: String,
    var body: String,
    var position: Long,
    var pinned: Boolean,
    var archived: Boolean,
    var trashed: Boolean,
    var deletedAt: String?,
    var remindAt: String?,
    var recurrence: String?,
    var labels: List<NoteLabel>,
    var items: List<ChecklistItem>,
    var attachments: List<Attachment>,
    var previews: List<LinkPreview>,
    var createdAt: String?,
    var updatedAt: String?,
    var permission: String,
    var shared: Boolean,
    var sharedBy: SharedBy?,
) {
    /**
     * Empty on purpose: it lets extension functions be called as Note.name(...) without an
     * instance.
     */
    companion object
}
