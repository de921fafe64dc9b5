//! API checksums: each `uniffi_inkwell_ffi_checksum_*` returns `fnv16` of its signature string.
//! The Kotlin side (uniffiCheckApiChecksums) holds the same numbers.

/// FNV-1a 32-bit over the UTF-8 bytes, folded to 16 bits.
pub const fn fnv16(s: &str) -> u16 {
    let b = s.as_bytes();
    let mut h: u32 = 0x811c_9dc5;
    let mut i = 0;
    while i < b.len() {
        h ^= b[i] as u32;
        h = h.wrapping_mul(0x0100_0193);
        i += 1;
    }
    ((h >> 16) ^ (h & 0xffff)) as u16
}

macro_rules! checksums {
    ($($name:ident = $sig:expr;)*) => {
        $(
            #[no_mangle]
            pub extern "C" fn $name() -> u16 {
                const SUM: u16 = fnv16($sig);
                SUM
            }
        )*
    };
}

checksums! {
    uniffi_inkwell_ffi_checksum_constructor_inkwell_new = "constructor_inkwell_new(data_dir:string,seal:TokenSeal)->Inkwell!CoreError";
    uniffi_inkwell_ffi_checksum_func_body_tags = "func_body_tags(text:string)->[BodyTag]";
    uniffi_inkwell_ffi_checksum_func_checklist_items = "func_checklist_items(body:string)->[BodyItem]";
    uniffi_inkwell_ffi_checksum_func_checklist_render = "func_checklist_render(text:string,checked:bool)->string";
    uniffi_inkwell_ffi_checksum_func_set_client_agent = "func_set_client_agent(agent:string)";
    uniffi_inkwell_ffi_checksum_method_inkwell_add_attachment = "method_inkwell_add_attachment(note_id:string,filename:string,mime:string,bytes:bytes)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_blob_path = "method_inkwell_blob_path(sha256:string)->string?";
    uniffi_inkwell_ffi_checksum_method_inkwell_client_update = "async method_inkwell_client_update(installed_version_code:i64)->ClientUpdate?!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_complete_reminder = "method_inkwell_complete_reminder(id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_create_label = "method_inkwell_create_label(name:string)->Label!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_create_note = "method_inkwell_create_note(draft:NoteDraft)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_delete_attachment = "method_inkwell_delete_attachment(note_id:string,attachment_id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_delete_note_forever = "method_inkwell_delete_note_forever(id:string)!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_delete_preview = "method_inkwell_delete_preview(note_id:string,preview_id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_download_client_update = "async method_inkwell_download_client_update(dest_path:string)!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_get_note = "method_inkwell_get_note(id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_has_pending = "method_inkwell_has_pending()->bool!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_link_with_password = "async method_inkwell_link_with_password(url:string,email:string,password:string,device_name:string)->Identity!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_link_with_token = "async method_inkwell_link_with_token(url:string,token:string)->Identity!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_list_labels = "method_inkwell_list_labels()->[Label]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_list_notes = "method_inkwell_list_notes(query:NoteQuery)->[Note]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_merge_labels = "method_inkwell_merge_labels(source_id:string,target_id:string)->Label!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_note_shares = "async method_inkwell_note_shares(note_id:string)->[NoteShare]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_probe = "async method_inkwell_probe(url:string)->ProbeResult!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_reminder_notes = "method_inkwell_reminder_notes()->[Note]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_remove_label = "method_inkwell_remove_label(id:string)!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_rename_label = "method_inkwell_rename_label(id:string,name:string)->Label!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_reorder_notes = "method_inkwell_reorder_notes(ordered_ids:[string])!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_restore_note = "method_inkwell_restore_note(id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_set_item_checked = "method_inkwell_set_item_checked(note_id:string,item_id:string,checked:bool)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_set_label_color = "method_inkwell_set_label_color(id:string,color:string)->Label!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_set_note_labels = "method_inkwell_set_note_labels(note_id:string,label_ids:[string])->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_share_directory = "async method_inkwell_share_directory()->Directory!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_share_note = "async method_inkwell_share_note(note_id:string,target:ShareTarget,permission:string)->[NoteShare]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_snooze_reminder = "method_inkwell_snooze_reminder(id:string,minutes:i64)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_summary = "method_inkwell_summary()->string";
    uniffi_inkwell_ffi_checksum_method_inkwell_sync_now = "async method_inkwell_sync_now()->SyncOutcome!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_sync_status = "method_inkwell_sync_status()->SyncStatus!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_trash_note = "method_inkwell_trash_note(id:string)->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_unlink = "async method_inkwell_unlink()->RevokeOutcome!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_unshare_note = "async method_inkwell_unshare_note(note_id:string,share_id:string)->[NoteShare]!CoreError";
    uniffi_inkwell_ffi_checksum_method_inkwell_update_note = "method_inkwell_update_note(id:string,edits:[NoteEdit])->Note!CoreError";
    uniffi_inkwell_ffi_checksum_method_tokenseal_open_token = "method_tokenseal_open_token(sealed:string)->string?";
    uniffi_inkwell_ffi_checksum_method_tokenseal_seal_token = "method_tokenseal_seal_token(token:string)->string?";
}

