/*
 * Wraps a native object, reached through a Long handle, and exposes note, label, reminder,
 * attachment, sharing, sync and account-link operations as Kotlin methods. Every method runs
 * inside callWithHandle. It raises a call counter so the native object cannot be freed mid-call,
 * and passes a freshly cloned handle to a UniffiLib function. Arguments are lowered with
 * FfiConverter objects and results are lifted back the same way. Synchronous methods go through
 * uniffiRustCallWithError. Suspend methods hand the started future, its poll/complete/free
 * functions and a lift lambda to uniffiRustCallAsync. The native object is released by a cleanable
 * registered at construction, run from destroy or from the last in-flight call.
 */
package com.bravefen.inkwell.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Top-level facade.
 */
open class Inkwell : Disposable, AutoCloseable, InkwellInterface
{
    /**
     * Creates an object with no connected Rust object. Any attempt to actually use an
     * object constructed this way will fail.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A zero handle marks an unconnected object: uniffiCloneHandle throws on it, so every
        // method fails, and UniffiCleanAction returns early for it.
        this.handle = 0
        // With no cleanable, destroy only flips wasDestroyed and lowers the counter; there is
        // nothing to free.
        this.cleanable = null
    }

    // The handle given at construction; methods never use it directly but pass a clone from
    // uniffiCloneHandle to each native call.
    protected val handle: Long
    // Comes from UniffiLib.CLEANER.register in the handle constructor; null only for NoHandle
    // objects, hence the safe calls on clean().
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1 for the object's own reference; each running callWithHandle adds one, and
    // destroy removes the initial one. Whichever decrement reaches zero runs clean(). Example: one
    // call in flight gives 2; destroy drops it to 1; the call's finally drops it to 0 and frees
    // the object only then.
    private val callCounter = AtomicLong(1L)

    // True once destroy has run, even if an in-flight call is still keeping the native object
    // alive, so it does not prove the handle is freed.
    val uniffiIsDestroyed: Boolean
        get() = wasDestroyed.get()

    // Returns a new handle to the same Rust object; it must eventually be passed
    // back to the Rust FFI, otherwise it will leak.
    fun uniffiCloneHandle(): Long {
        // Checked before any FFI call so an unconnected object fails with InternalException
        // instead of passing handle 0 to native code.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        // Uses UniffiNullRustCallStatusErrorHandler rather than CoreException, so this call
        // declares no domain error type; the returned Long is a new handle owned by whoever
        // receives it.
        return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
            UniffiLib.uniffi_inkwell_ffi_fn_clone_inkwell(handle, _status)
        }
    }

    /**
     * Wraps an existing handle to a Rust object; the Rust destructor is called once
     * this object is destroyed or garbage collected.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // The wrapper takes over this handle: the clean action registered next frees it, so
        // callers must not free it themselves.
        this.handle = handle
        // The clean action captures only the Long handle, not this wrapper.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // This constructor creates a brand new underlying Rust object and manages
    // its Rust destructor.
    constructor(dataDir: String, seal: TokenSeal) :
        this(
    UniffiWithHandle,
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_constructor_inkwell_new(
        FfiConverterString.lower(dataDir),FfiConverterTypeTokenSeal.lower(seal),_status)
}
    )
    
    /**
     * Disconnects the object from the underlying Rust object.
     *
     * It can be called to immediately delete the Rust object without waiting for it to be garbage
     * collected, which is useful if the object is owned by short-lived code and may hang around
     * longer than intended.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false,true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Runs only when no call is in flight; otherwise the finally block of the last
                // callWithHandle performs the clean instead.
                cleanable?.clean()
            }
        }
    }

    // Repeated or concurrent close calls are harmless because destroy acts only on the first
    // compareAndSet from false to true.
    @Synchronized
    override fun close() {
        // Lets `use` and try-with-resources release the native object through the same counter
        // path as destroy.
        this.destroy()
    }

    // Brackets one native call with an increment and decrement of callCounter. It is inline so
    // suspend methods can call it. For suspend methods the block only starts the native future, so
    // the counter is held until the future handle is returned, not while the future runs.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Read, validate, then compareAndSet. Example: two threads both read 3; one sets 4,
            // the other's CAS fails, it rereads 4 and sets 5.
            val c = this.callCounter.get()
            // Zero means the final decrement already ran clean(), so the handle may be freed and
            // no further call is allowed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, so the counter cannot wrap to a negative
            // value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a cloned handle, not the stored one; the clone is what the native
            // method function consumes.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Matches the increment above even if block throws; reaching zero here means
                // destroy was called during this call, so freeing falls to this thread.
                cleanable?.clean()
            }
        }
    }

        // Strings and the byte array are lowered before the native call, and the returned Note
        // buffer is lifted afterwards; native errors are handled through CoreException.
        override fun `addAttachment`(`noteId`: kotlin.String, `filename`: kotlin.String, `mime`: kotlin.String, `bytes`: kotlin.ByteArray): Note {
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_add_attachment(
        it,FfiConverterString.lower(noteId),FfiConverterString.lower(filename),FfiConverterString.lower(mime),FfiConverterByteArray.lower(bytes),_status)
}
}
    )
    }
        /**
         * Local path of the stored blob for `sha256`, or null if there is none.
         */
        override fun `blobPath`(`sha256`: kotlin.String): kotlin.String? {
            // Uses the null error handler, so no CoreException is declared. The optional-string
            // converter yields null when the native side returns no value.
            return FfiConverterOptionalString.lift(
    callWithHandle {
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_blob_path(
        it,FfiConverterString.lower(sha256),_status)
}
}
    )
    }
        /**
         * The update offered over `installedVersionCode`, or null when there
         * is nothing to update to.
         */
        override suspend fun `clientUpdate`(`installedVersionCode`: kotlin.Long): ClientUpdate? {
            // Async pattern: callWithHandle only starts the native future, and uniffiRustCallAsync
            // drives it with the rust_buffer poll/complete/free functions. The last lambda lifts
            // the buffer into a nullable ClientUpdate. Failures go through
            // CoreException.ErrorHandler.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_client_update(
        it,FfiConverterLong.lower(installedVersionCode)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterOptionalTypeClientUpdate.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * Download the offered update to `destPath`.
         */
        override suspend fun `downloadClientUpdate`(`destPath`: kotlin.String) {
            // Uses the void future functions, and the lift lambda just yields Unit, since nothing
            // is returned.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_download_client_update(
        it,FfiConverterString.lower(destPath)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_void(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_void(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_void(future) },
     { Unit },
    CoreException.ErrorHandler,
    )
    }
        // Returns the note as it stands after the change, lifted from the native result.
        override fun `completeReminder`(`id`: kotlin.String): Note {
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_complete_reminder(
        it,FfiConverterString.lower(id),_status)
}
}
    )
    }
        /**
         * Create a label.
         */
        override fun `createLabel`(`name`: kotlin.String): Label {
            // The name is lowered unchanged; any validation or duplicate handling happens natively
            // and surfaces through CoreException.
            return FfiConverterTypeLabel.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_create_label(
        it,FfiConverterString.lower(name),_status)
}
}
    )
    }
        // The whole draft is lowered through its own converter, and the stored Note is lifted
        // back.
        override fun `createNote`(`draft`: NoteDraft): Note {
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_create_note(
        it,FfiConverterTypeNoteDraft.lower(draft),_status)
}
}
    )
    }
        /**
         * Remove one of a note's attachments.
         */
        override fun `deleteAttachment`(`noteId`: kotlin.String, `attachmentId`: kotlin.String): Note {
            // Both ids are lowered as strings; the updated note is returned rather than the
            // removed attachment.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_delete_attachment(
        it,FfiConverterString.lower(noteId),FfiConverterString.lower(attachmentId),_status)
}
}
    )
    }
        /**
         * Delete a note permanently.
         */
        override fun `deleteNoteForever`(`id`: kotlin.String) {
            // The native result is not lifted; success is signalled only by the absence of an
            // exception.
            callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_delete_note_forever(
        it,FfiConverterString.lower(id),_status)
}
}
    
    }
        /**
         * Remove one of a note's link previews.
         */
        override fun `deletePreview`(`noteId`: kotlin.String, `previewId`: kotlin.String): Note {
            // Like deleteAttachment, it returns the note after the preview is removed.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_delete_preview(
        it,FfiConverterString.lower(noteId),FfiConverterString.lower(previewId),_status)
}
}
    )
    }
        /**
         * Get a single note by id.
         */
        override fun `getNote`(`id`: kotlin.String): Note {
            // Errors, including any lookup failure reported natively, are handled through
            // CoreException rather than a null result.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_get_note(
        it,FfiConverterString.lower(id),_status)
}
}
    )
    }
        // Synchronous call whose result is lifted through FfiConverterBoolean; errors are handled
        // through CoreException.
        override fun `hasPending`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_has_pending(
        it,_status)
}
}
    )
    }
        // All four strings are lowered before the future starts, and the result is lifted into an
        // Identity.
        override suspend fun `linkWithPassword`(`url`: kotlin.String, `email`: kotlin.String, `password`: kotlin.String, `deviceName`: kotlin.String): Identity {
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_link_with_password(
        it,FfiConverterString.lower(url),FfiConverterString.lower(email),FfiConverterString.lower(password),FfiConverterString.lower(deviceName)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeIdentity.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        // Same future functions and error handler as linkWithPassword; only the lowered arguments
        // differ.
        override suspend fun `linkWithToken`(`url`: kotlin.String, `token`: kotlin.String): Identity {
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_link_with_token(
        it,FfiConverterString.lower(url),FfiConverterString.lower(token)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeIdentity.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        // The returned buffer is lifted through the label sequence converter into a List.
        override fun `listLabels`(): List<Label> {
            return FfiConverterSequenceTypeLabel.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_list_labels(
        it,_status)
}
}
    )
    }
        // The query is lowered as one NoteQuery value; matching happens natively and the notes are
        // lifted as a List.
        override fun `listNotes`(`query`: NoteQuery): List<Note> {
            return FfiConverterSequenceTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_list_notes(
        it,FfiConverterTypeNoteQuery.lower(query),_status)
}
}
    )
    }
        /**
         * Merge the label `sourceId` into `targetId`.
         */
        override fun `mergeLabels`(`sourceId`: kotlin.String, `targetId`: kotlin.String): Label {
            // Both ids are lowered; a single Label is lifted from the native result.
            return FfiConverterTypeLabel.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_merge_labels(
        it,FfiConverterString.lower(sourceId),FfiConverterString.lower(targetId),_status)
}
}
    )
    }
        /**
         * The note's shares.
         */
        override suspend fun `noteShares`(`noteId`: kotlin.String): List<NoteShare> {
            // Suspends while the native future runs; the share list is lifted from a rust_buffer
            // result.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_note_shares(
        it,FfiConverterString.lower(noteId)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterSequenceTypeNoteShare.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        // The url is lowered as a plain string and the result is lifted into a ProbeResult; errors
        // go through CoreException.ErrorHandler.
        override suspend fun `probe`(`url`: kotlin.String): ProbeResult {
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_probe(
        it,FfiConverterString.lower(url)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeProbeResult.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * All notes with a reminder.
         */
        override fun `reminderNotes`(): List<Note> {
            // Takes no arguments beyond the cloned handle; the result is lifted through the note
            // sequence converter.
            return FfiConverterSequenceTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_reminder_notes(
        it,_status)
}
}
    )
    }
        /**
         * Delete a label.
         */
        override fun `removeLabel`(`id`: kotlin.String) {
            // Like deleteNoteForever, nothing is lifted; completion without exception means
            // success.
            callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_remove_label(
        it,FfiConverterString.lower(id),_status)
}
}
    
    }
        /**
         * Rename a label.
         */
        override fun `renameLabel`(`id`: kotlin.String, `name`: kotlin.String): Label {
            // Returns the Label lifted from the native result.
            return FfiConverterTypeLabel.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_rename_label(
        it,FfiConverterString.lower(id),FfiConverterString.lower(name),_status)
}
}
    )
    }
        /**
         * Apply a user-chosen order to the notes in `orderedIds`.
         */
        override fun `reorderNotes`(`orderedIds`: List<kotlin.String>) {
            // The whole id list is lowered in one call through the string sequence converter;
            // nothing is returned.
            callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_reorder_notes(
        it,FfiConverterSequenceString.lower(orderedIds),_status)
}
}
    
    }
        /**
         * Restore a note from the trash.
         */
        override fun `restoreNote`(`id`: kotlin.String): Note {
            // Returns the restored Note lifted from the native result.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_restore_note(
        it,FfiConverterString.lower(id),_status)
}
}
    )
    }
        /**
         * Set one checklist item's checked state.
         */
        override fun `setItemChecked`(`noteId`: kotlin.String, `itemId`: kotlin.String, `checked`: kotlin.Boolean): Note {
            // The Boolean is lowered through FfiConverterBoolean with both ids; the whole updated
            // note is returned.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_set_item_checked(
        it,FfiConverterString.lower(noteId),FfiConverterString.lower(itemId),FfiConverterBoolean.lower(checked),_status)
}
}
    )
    }
        /**
         * Set a label's color.
         */
        override fun `setLabelColor`(`id`: kotlin.String, `color`: kotlin.String): Label {
            // The color string is passed through unchanged; no format check is made on the Kotlin
            // side.
            return FfiConverterTypeLabel.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_set_label_color(
        it,FfiConverterString.lower(id),FfiConverterString.lower(color),_status)
}
}
    )
    }
        /**
         * Set the labels a note carries to `labelIds`.
         */
        override fun `setNoteLabels`(`noteId`: kotlin.String, `labelIds`: List<kotlin.String>): Note {
            // The full label id list is lowered as one sequence, and the updated note is lifted
            // back.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_set_note_labels(
        it,FfiConverterString.lower(noteId),FfiConverterSequenceString.lower(labelIds),_status)
}
}
    )
    }
        // Starts a future with only the handle and lifts the result into a Directory.
        override suspend fun `shareDirectory`(): Directory {
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_share_directory(
        it
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeDirectory.lift(it) },
    CoreException.ErrorHandler,
    )
    }
    
    /**
     * Share a note with `target`.
     */
        override suspend fun `shareNote`(`noteId`: kotlin.String, `target`: ShareTarget, `permission`: kotlin.String): List<NoteShare> {
            // The target goes through its own converter, and permission is passed as a raw string.
            // Returns the note's share list after the call.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_share_note(
        it,FfiConverterString.lower(noteId),FfiConverterTypeShareTarget.lower(target),FfiConverterString.lower(permission)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterSequenceTypeNoteShare.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * Snooze a note's reminder by `minutes`.
         */
        override fun `snoozeReminder`(`id`: kotlin.String, `minutes`: kotlin.Long): Note {
            // Minutes are lowered as a Long with no range check here; the rescheduled note is
            // returned.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_snooze_reminder(
        it,FfiConverterString.lower(id),FfiConverterLong.lower(minutes),_status)
}
}
    )
    }
        /**
         * Human-readable summary.
         */
        override fun `summary`(): kotlin.String {
            // Uses the null error handler, so this call declares no CoreException; the result is
            // lifted as a String.
            return FfiConverterString.lift(
    callWithHandle {
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_summary(
        it,_status)
}
}
    )
    }
        /**
         * Sync with the linked server now.
         */
        override suspend fun `syncNow`(): SyncOutcome {
            // Suspends until the native sync future completes, then lifts the buffer into a
            // SyncOutcome.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_sync_now(
        it
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeSyncOutcome.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * The current sync status.
         */
        override fun `syncStatus`(): SyncStatus {
            // Synchronous, unlike syncNow; errors are handled through CoreException.
            return FfiConverterTypeSyncStatus.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_sync_status(
        it,_status)
}
}
    )
    }
        /**
         * Trash a note (soft delete).
         */
        override fun `trashNote`(`id`: kotlin.String): Note {
            // Returns the trashed note rather than Unit, lifted from the native result.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_trash_note(
        it,FfiConverterString.lower(id),_status)
}
}
    )
    }
        // Async call with only the handle; the result is lifted into a RevokeOutcome.
        override suspend fun `unlink`(): RevokeOutcome {
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_unlink(
        it
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterTypeRevokeOutcome.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * Revoke one share.
         */
        override suspend fun `unshareNote`(`noteId`: kotlin.String, `shareId`: kotlin.String): List<NoteShare> {
            // Returns the note's remaining shares after the given share is revoked.
            return uniffiRustCallAsync(
    callWithHandle {
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_unshare_note(
        it,FfiConverterString.lower(noteId),FfiConverterString.lower(shareId)
    )
},
     { future, callback, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
     { future, continuation -> UniffiLib.ffi_inkwell_ffi_rust_future_complete_rust_buffer(future, continuation) },
     { future -> UniffiLib.ffi_inkwell_ffi_rust_future_free_rust_buffer(future) },
     { FfiConverterSequenceTypeNoteShare.lift(it) },
    CoreException.ErrorHandler,
    )
    }
        /**
         * Update a note from UI-level edits.
         */
        override fun `updateNote`(`id`: kotlin.String, `edits`: List<NoteEdit>): Note {
            // Edits are lowered as one sequence in list order and the updated note is lifted back.
            return FfiConverterTypeNote.lift(
    callWithHandle {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_method_inkwell_update_note(
        it,FfiConverterString.lower(id),FfiConverterSequenceTypeNoteEdit.lower(edits),_status)
}
}
    )
    }

    // Frees the Rust object behind the handle once this object is cleaned.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Invoked through the cleanable, from destroy or callWithHandle when the counter reaches
         * zero.
         */
        override fun run() {
            // Handle zero has no native object behind it, so there is nothing to free.
            if (handle == 0.toLong()) {
                return
            }
            // Errors here go through the null handler, so freeing declares no CoreException.
            uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { status ->
                UniffiLib.uniffi_inkwell_ffi_fn_free_inkwell(handle, status)
            }
        }
    }
    
    companion object
    

}
