package com.bravefen.inkwell.core

import com.sun.jna.Native

/**
 * Binds every native function the binding calls. The first access loads the library, after
 * IntegrityCheckingUniffiLib has checked its contract version and checksums, and hands the TokenSeal
 * vtable to Rust.
 */
internal object UniffiLib {
    // The Cleaner for the whole library
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    init {
        IntegrityCheckingUniffiLib
        Native.register(UniffiLib::class.java, findLibraryName("inkwell_ffi"))
        uniffiCallbackInterfaceTokenSeal.register(this)
    }

    external fun uniffi_inkwell_ffi_fn_clone_inkwell(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    external fun uniffi_inkwell_ffi_fn_free_inkwell(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun uniffi_inkwell_ffi_fn_constructor_inkwell_new(`dataDir`: RustBuffer.ByValue,`seal`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_add_attachment(`ptr`: Long,`noteId`: RustBuffer.ByValue,`filename`: RustBuffer.ByValue,`mime`: RustBuffer.ByValue,`bytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_blob_path(`ptr`: Long,`sha256`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_client_update(`ptr`: Long,`installedVersionCode`: Long,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_complete_reminder(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_create_label(`ptr`: Long,`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_create_note(`ptr`: Long,`draft`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_delete_attachment(`ptr`: Long,`noteId`: RustBuffer.ByValue,`attachmentId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_delete_note_forever(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun uniffi_inkwell_ffi_fn_method_inkwell_delete_preview(`ptr`: Long,`noteId`: RustBuffer.ByValue,`previewId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_download_client_update(`ptr`: Long,`destPath`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_get_note(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_has_pending(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    external fun uniffi_inkwell_ffi_fn_method_inkwell_link_with_password(`ptr`: Long,`url`: RustBuffer.ByValue,`email`: RustBuffer.ByValue,`password`: RustBuffer.ByValue,`deviceName`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_link_with_token(`ptr`: Long,`url`: RustBuffer.ByValue,`token`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_list_labels(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_list_notes(`ptr`: Long,`query`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_merge_labels(`ptr`: Long,`sourceId`: RustBuffer.ByValue,`targetId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_note_shares(`ptr`: Long,`noteId`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_probe(`ptr`: Long,`url`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_reminder_notes(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_remove_label(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun uniffi_inkwell_ffi_fn_method_inkwell_rename_label(`ptr`: Long,`id`: RustBuffer.ByValue,`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_reorder_notes(`ptr`: Long,`orderedIds`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun uniffi_inkwell_ffi_fn_method_inkwell_restore_note(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_set_item_checked(`ptr`: Long,`noteId`: RustBuffer.ByValue,`itemId`: RustBuffer.ByValue,`checked`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_set_label_color(`ptr`: Long,`id`: RustBuffer.ByValue,`color`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_set_note_labels(`ptr`: Long,`noteId`: RustBuffer.ByValue,`labelIds`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_share_directory(`ptr`: Long,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_share_note(`ptr`: Long,`noteId`: RustBuffer.ByValue,`target`: RustBuffer.ByValue,`permission`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_snooze_reminder(`ptr`: Long,`id`: RustBuffer.ByValue,`minutes`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_summary(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_sync_now(`ptr`: Long,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_sync_status(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_trash_note(`ptr`: Long,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_inkwell_unlink(`ptr`: Long,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_unshare_note(`ptr`: Long,`noteId`: RustBuffer.ByValue,`shareId`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_inkwell_ffi_fn_method_inkwell_update_note(`ptr`: Long,`id`: RustBuffer.ByValue,`edits`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_clone_tokenseal(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    external fun uniffi_inkwell_ffi_fn_free_tokenseal(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun uniffi_inkwell_ffi_fn_init_callback_vtable_tokenseal(`vtable`: UniffiVTableCallbackInterfaceTokenSeal,
    ): Unit
    external fun uniffi_inkwell_ffi_fn_method_tokenseal_open_token(`ptr`: Long,`sealed`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_method_tokenseal_seal_token(`ptr`: Long,`token`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_func_body_tags(`text`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_func_checklist_items(`body`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun uniffi_inkwell_ffi_fn_func_checklist_render(`text`: RustBuffer.ByValue,`checked`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun ffi_inkwell_ffi_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun ffi_inkwell_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun ffi_inkwell_ffi_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    external fun ffi_inkwell_ffi_rust_future_complete_rust_buffer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    external fun ffi_inkwell_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_inkwell_ffi_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    external fun ffi_inkwell_ffi_rust_future_complete_void(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun ffi_inkwell_ffi_rust_future_free_void(`handle`: Long,
    ): Unit

}
