/*
 * Loads the inkwell_ffi native library through JNA direct mapping and guards it before any use.
 * The first access to the object runs its initializer, which binds every external function and
 * then checks the library's contract version and API checksums. Each checksum function takes no
 * arguments and returns an Int computed by the native side. If registration or either check
 * throws, the object fails to initialize and none of the bindings can be used.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Native

/**
 * As a Kotlin object it is initialized lazily and only once per class loader, so the loading and
 * checks below run a single time however many callers touch it.
 */
internal object IntegrityCheckingUniffiLib {
    // Binds the native library and verifies its contract version and API checksums
    init {
        // This must come first: an external function that register has not bound fails with
        // UnsatisfiedLinkError when called, and both checks on the next lines rely on these
        // bindings.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName("inkwell_ffi"))
        // The version is checked before the checksums, and both checks receive this object, whose
        // external functions are already bound by then.
        uniffiCheckContractApiVersion(this)
        // Reached only if the version check returned normally.
        uniffiCheckApiChecksums(this)
    }

    /**
     * Each declared name must match its native symbol exactly, because JNA direct mapping binds an
     * external function to the native symbol of the same name.
     */
    external fun uniffi_inkwell_ffi_checksum_constructor_inkwell_new(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_func_body_tags(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_func_checklist_items(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_func_checklist_render(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_func_set_client_agent(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_add_attachment(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_blob_path(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_client_update(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_complete_reminder(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_create_label(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_create_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_delete_attachment(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_delete_note_forever(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_delete_preview(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_download_client_update(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_get_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_has_pending(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_link_with_password(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_link_with_token(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_list_labels(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_list_notes(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_merge_labels(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_note_shares(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_probe(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_reminder_notes(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_remove_label(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_rename_label(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_reorder_notes(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_restore_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_set_item_checked(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_set_label_color(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_set_note_labels(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_share_directory(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_share_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_snooze_reminder(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_summary(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_sync_now(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_sync_status(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_trash_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_unlink(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_unshare_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_inkwell_update_note(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_tokenseal_open_token(
        ): Int
    external fun uniffi_inkwell_ffi_checksum_method_tokenseal_seal_token(
        ): Int
    /**
     * Separate from the checksum group, this function returns the native side's contract version
     * as an Int.
     */
    external fun ffi_inkwell_ffi_uniffi_contract_version(
        ): Int
    
}
