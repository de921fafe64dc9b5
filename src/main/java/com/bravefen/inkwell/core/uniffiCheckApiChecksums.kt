/*
 * Checks, one function at a time, that the loaded native library matches these bindings. Each of
 * the 44 checks asks lib for a checksum, keeps its low 16 bits and compares them with the value
 * written here. Checks run in file order, and the first mismatch throws a RuntimeException, so the
 * later checks never run. uniffiCheckContractApiVersion compares one version number for the whole
 * contract, while this catches a single changed signature. Nothing is returned; returning normally
 * means every check matched.
 */
package com.bravefen.inkwell.core

// Each checksum is the u16 the library was built with for one function's signature. The
// declarations return Int, so only the low 16 bits are compared.
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // The constructor check comes first. Masking with 0xFFFF maps any Int into 0..65535, so extra
    // high bits never cause a false mismatch: -1 masks to 65535, and 65536 + 21313 masks to 21313.
    if ((lib.uniffi_inkwell_ffi_checksum_constructor_inkwell_new() and 0xFFFF) != 21313) {
        // Every check throws this same unchecked exception with the same text, so the message
        // alone doesn't say which function differed. The stack trace's line or a debugger shows
        // which one.
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The four checksum_func_ checks for free functions come next, in alphabetical order. Keeping
    // new entries in alphabetical order makes the list easy to compare against the library's
    // exports.
    if ((lib.uniffi_inkwell_ffi_checksum_func_body_tags() and 0xFFFF) != 50260) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_func_checklist_items() and 0xFFFF) != 36167) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_func_checklist_render() and 0xFFFF) != 27024) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Each expected value is its own literal. If only this function's signature changes in the
    // library, only this comparison fails, while the other 43 still match.
    if ((lib.uniffi_inkwell_ffi_checksum_func_set_client_agent() and 0xFFFF) != 13796) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The 37 checksum_method_inkwell_ checks start here and run alphabetically by method name,
    // ending with update_note.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_add_attachment() and 0xFFFF) != 55153) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_blob_path() and 0xFFFF) != 49453) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_client_update() and 0xFFFF) != 27095) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_complete_reminder() and 0xFFFF) != 12725) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // A function added to the library needs a new check here with its own value. Without one, this
    // function has nothing to compare, so it can't notice if that signature later drifts.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_create_label() and 0xFFFF) != 8901) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_create_note() and 0xFFFF) != 63933) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_delete_attachment() and 0xFFFF) != 3384) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_delete_note_forever() and 0xFFFF) != 2684) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_delete_preview() and 0xFFFF) != 34540) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Names that share words, such as client_update and download_client_update, are separate
    // exports with separate checksums. Copying one's value into the other's check makes that check
    // fail.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_download_client_update() and 0xFFFF) != 32394) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_get_note() and 0xFFFF) != 41019) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_has_pending() and 0xFFFF) != 60866) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // link_with_password and link_with_token are also checked separately, so a mismatch here
    // points at only one of the two.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_link_with_password() and 0xFFFF) != 56019) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_link_with_token() and 0xFFFF) != 65125) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_list_labels() and 0xFFFF) != 15134) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_list_notes() and 0xFFFF) != 22828) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_merge_labels() and 0xFFFF) != 21715) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_note_shares() and 0xFFFF) != 34360) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Every expected literal lies between 0 and 65535, the range the mask produces, so each check
    // can pass. A literal outside that range would make its check fail every time.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_probe() and 0xFFFF) != 8044) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_reminder_notes() and 0xFFFF) != 1268) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_remove_label() and 0xFFFF) != 35640) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_rename_label() and 0xFFFF) != 8550) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_reorder_notes() and 0xFFFF) != 52658) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_restore_note() and 0xFFFF) != 10557) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The three set_ methods sit together only because of alphabetical order, not because they are
    // linked.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_set_item_checked() and 0xFFFF) != 39661) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_set_label_color() and 0xFFFF) != 13930) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_set_note_labels() and 0xFFFF) != 50732) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_share_directory() and 0xFFFF) != 30970) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_share_note() and 0xFFFF) != 8075) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_snooze_reminder() and 0xFFFF) != 10550) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_summary() and 0xFFFF) != 64448) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // sync_now and sync_status are two distinct entries, each compared on its own.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_sync_now() and 0xFFFF) != 56227) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_sync_status() and 0xFFFF) != 55841) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_trash_note() and 0xFFFF) != 17192) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // unlink sorts before unshare_note and update_note, which close the inkwell group.
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_unlink() and 0xFFFF) != 58478) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_unshare_note() and 0xFFFF) != 10813) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_inkwell_ffi_checksum_method_inkwell_update_note() and 0xFFFF) != 5262) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The last group, under the checksum_method_tokenseal_ prefix, has two checks with the same
    // mask and compare.
    if ((lib.uniffi_inkwell_ffi_checksum_method_tokenseal_open_token() and 0xFFFF) != 24855) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the final check. If it passes, the function returns normally, which means all 44
    // values matched.
    if ((lib.uniffi_inkwell_ffi_checksum_method_tokenseal_seal_token() and 0xFFFF) != 6817) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
