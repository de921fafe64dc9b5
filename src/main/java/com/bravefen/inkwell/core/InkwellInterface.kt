/*
 * Declares the calls the UI can make into the core, covering notes, labels, reminders,
 * attachments, previews, sharing, server linking, sync and client updates. The suspend functions
 * must be called from a coroutine; these cover linking, probing, syncing, sharing, unlinking, and
 * update checks and downloads. The other calls are ordinary ones. Most note changes hand back the
 * resulting Note.
 */
package com.bravefen.inkwell.core

/**
 * The UniFFI surface exposed to the Android UI.
 */
interface InkwellInterface {
    
    /**
     * Gives extension functions a receiver in InkwellInterface.Companion, and the annotation
     * silences the diagnostic about nested classes in external interfaces.
     */
    @Suppress("NESTED_CLASS_IN_EXTERNAL_INTERFACE")
    companion object {}

    fun addAttachment(noteId: kotlin.String, filename: kotlin.String, mime: kotlin.String, bytes: kotlin.ByteArray): Note

    fun blobPath(sha256: kotlin.String): kotlin.String?

    suspend fun clientUpdate(installedVersionCode: kotlin.Long): ClientUpdate?

    fun completeReminder(id: kotlin.String): Note

    fun createLabel(name: kotlin.String): Label

    fun createNote(draft: NoteDraft): Note

    fun deleteAttachment(noteId: kotlin.String, attachmentId: kotlin.String): Note

    fun deleteNoteForever(id: kotlin.String)

    fun deletePreview(noteId: kotlin.String, previewId: kotlin.String): Note

    /**
     * Returns nothing, so its only result is what it writes at destPath, and a failure can surface
     * only as a thrown exception.
     */
    suspend fun downloadClientUpdate(destPath: kotlin.String)

    fun getNote(id: kotlin.String): Note

    fun hasPending(): kotlin.Boolean

    suspend fun linkWithPassword(url: kotlin.String, email: kotlin.String, password: kotlin.String, deviceName: kotlin.String): Identity

    suspend fun linkWithToken(url: kotlin.String, token: kotlin.String): Identity

    fun listLabels(): List<Label>

    fun listNotes(query: NoteQuery): List<Note>

    fun mergeLabels(sourceId: kotlin.String, targetId: kotlin.String): Label

    suspend fun noteShares(noteId: kotlin.String): List<NoteShare>

    suspend fun probe(url: kotlin.String): ProbeResult

    fun reminderNotes(): List<Note>

    fun removeLabel(id: kotlin.String)

    fun renameLabel(id: kotlin.String, name: kotlin.String): Label

    fun reorderNotes(orderedIds: List<kotlin.String>)

    fun restoreNote(id: kotlin.String): Note

    fun setItemChecked(noteId: kotlin.String, itemId: kotlin.String, checked: kotlin.Boolean): Note

    /**
     * color is a palette key; "" or "default" means no colour of its own.
     */
    fun setLabelColor(id: kotlin.String, color: kotlin.String): Label

    fun setNoteLabels(noteId: kotlin.String, labelIds: List<kotlin.String>): Note

    suspend fun shareDirectory(): Directory

    suspend fun shareNote(noteId: kotlin.String, target: ShareTarget, permission: kotlin.String): List<NoteShare>

    fun snoozeReminder(id: kotlin.String, minutes: kotlin.Long): Note

    fun summary(): kotlin.String

    suspend fun syncNow(): SyncOutcome

    fun syncStatus(): SyncStatus

    fun trashNote(id: kotlin.String): Note

    suspend fun unlink(): RevokeOutcome

    suspend fun unshareNote(noteId: kotlin.String, shareId: kotlin.String): List<NoteShare>

    /**
     * Applies the whole list of edits in one call and returns the updated Note.
     */
    fun updateNote(id: kotlin.String, edits: List<NoteEdit>): Note

}
