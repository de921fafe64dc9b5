package com.bravefen.inkwell;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f030004;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_attach = 0x7f050001;

    public static int ic_notification = 0x7f050008;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_foreground = 0x7f090001;

    public static int ic_launcher_round = 0x7f090002;
  }

  public static final class plurals {
    private plurals() {}

    public static int share_group_members = 0x7f0a0000;

    public static int sync_rejected_body = 0x7f0a0001;

    public static int sync_summary_attachments = 0x7f0a0002;

    public static int sync_summary_attachments_failed = 0x7f0a0003;

    public static int sync_summary_upload_failed = 0x7f0a0004;

    public static int sync_summary_uploaded = 0x7f0a0005;

    public static int tags_count = 0x7f0a0006;

    public static int tags_delete_body_counted = 0x7f0a0007;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0b0003;

    public static int attach_copied = 0x7f0b0004;

    public static int attach_copy = 0x7f0b0005;

    public static int attach_copy_failed = 0x7f0b0006;

    public static int attach_more = 0x7f0b0007;

    public static int attach_no_app = 0x7f0b0008;

    public static int attach_not_here = 0x7f0b0009;

    public static int attach_open_failed = 0x7f0b000a;

    public static int attach_refused = 0x7f0b000b;

    public static int attach_remove = 0x7f0b000c;

    public static int attach_too_large = 0x7f0b000d;

    public static int attach_unnamed = 0x7f0b000e;

    public static int attach_unreadable = 0x7f0b000f;

    public static int attach_view = 0x7f0b0010;

    public static int board_empty_body = 0x7f0b0011;

    public static int board_empty_note = 0x7f0b0012;

    public static int board_empty_title = 0x7f0b0013;

    public static int board_note_actions = 0x7f0b0014;

    public static int board_open_note = 0x7f0b0015;

    public static int board_trashed = 0x7f0b0016;

    public static int board_undo = 0x7f0b0017;

    public static int build_unknown = 0x7f0b0018;

    public static int cancel = 0x7f0b0020;

    public static int capture_process_text = 0x7f0b0021;

    public static int card_archived = 0x7f0b0022;

    public static int compose_open = 0x7f0b0025;

    public static int editor_add_checklist = 0x7f0b0029;

    public static int editor_archive = 0x7f0b002a;

    public static int editor_attach = 0x7f0b002b;

    public static int editor_back = 0x7f0b002c;

    public static int editor_body_hint = 0x7f0b002d;

    public static int editor_delete_forever = 0x7f0b002e;

    public static int editor_delete_forever_body = 0x7f0b002f;

    public static int editor_delete_forever_confirm = 0x7f0b0030;

    public static int editor_delete_forever_title = 0x7f0b0031;

    public static int editor_done = 0x7f0b0032;

    public static int editor_edited = 0x7f0b0033;

    public static int editor_just_now = 0x7f0b0034;

    public static int editor_labels = 0x7f0b0035;

    public static int editor_more = 0x7f0b0036;

    public static int editor_pin = 0x7f0b0037;

    public static int editor_reminder = 0x7f0b0038;

    public static int editor_remove_item = 0x7f0b0039;

    public static int editor_remove_label = 0x7f0b003a;

    public static int editor_restore = 0x7f0b003b;

    public static int editor_saving = 0x7f0b003c;

    public static int editor_share = 0x7f0b003d;

    public static int editor_trash = 0x7f0b003e;

    public static int editor_unarchive = 0x7f0b003f;

    public static int editor_unpin = 0x7f0b0040;

    public static int editor_unsaved = 0x7f0b0041;

    public static int empty_archive_body = 0x7f0b0042;

    public static int empty_archive_title = 0x7f0b0043;

    public static int empty_filtered_body = 0x7f0b0044;

    public static int empty_filtered_title = 0x7f0b0045;

    public static int empty_reminders_body = 0x7f0b0046;

    public static int empty_reminders_title = 0x7f0b0047;

    public static int empty_search_body = 0x7f0b0048;

    public static int empty_search_title = 0x7f0b0049;

    public static int empty_trash_body = 0x7f0b004a;

    public static int empty_trash_title = 0x7f0b004b;

    public static int error_dismiss = 0x7f0b004c;

    public static int filters = 0x7f0b004d;

    public static int filters_clear = 0x7f0b004e;

    public static int filters_count = 0x7f0b004f;

    public static int filters_has_attachment = 0x7f0b0050;

    public static int filters_shared_with_me = 0x7f0b0051;

    public static int filters_show = 0x7f0b0052;

    public static int filters_tags = 0x7f0b0053;

    public static int label_from_tag = 0x7f0b0057;

    public static int label_new_hint = 0x7f0b0058;

    public static int label_none_body = 0x7f0b0059;

    public static int label_picker_title = 0x7f0b005a;

    public static int nav_archive = 0x7f0b009d;

    public static int nav_labels = 0x7f0b009e;

    public static int nav_notes = 0x7f0b009f;

    public static int nav_open = 0x7f0b00a0;

    public static int nav_reminders = 0x7f0b00a1;

    public static int nav_trash = 0x7f0b00a2;

    public static int picker_next = 0x7f0b00a5;

    public static int picker_set = 0x7f0b00a6;

    public static int picker_time_title = 0x7f0b00a7;

    public static int preview_remove = 0x7f0b00a8;

    public static int recurrence_daily = 0x7f0b00ab;

    public static int recurrence_monthly = 0x7f0b00ac;

    public static int recurrence_none = 0x7f0b00ad;

    public static int recurrence_weekly = 0x7f0b00ae;

    public static int recurrence_yearly = 0x7f0b00af;

    public static int reminder_allow_exact = 0x7f0b00b0;

    public static int reminder_channel = 0x7f0b00b1;

    public static int reminder_channel_description = 0x7f0b00b2;

    public static int reminder_clear = 0x7f0b00b3;

    public static int reminder_done = 0x7f0b00b4;

    public static int reminder_inexact_body = 0x7f0b00b5;

    public static int reminder_inexact_title = 0x7f0b00b6;

    public static int reminder_later_today = 0x7f0b00b7;

    public static int reminder_next_week = 0x7f0b00b8;

    public static int reminder_notifications_blocked_body = 0x7f0b00b9;

    public static int reminder_notifications_blocked_title = 0x7f0b00ba;

    public static int reminder_open_settings = 0x7f0b00bb;

    public static int reminder_pick = 0x7f0b00bc;

    public static int reminder_snooze_day = 0x7f0b00bd;

    public static int reminder_snooze_hour = 0x7f0b00be;

    public static int reminder_title = 0x7f0b00bf;

    public static int reminder_tomorrow = 0x7f0b00c0;

    public static int search_clear = 0x7f0b00c1;

    public static int search_hint = 0x7f0b00c2;

    public static int share_action = 0x7f0b00c4;

    public static int share_add = 0x7f0b00c5;

    public static int share_by_can_edit = 0x7f0b00c6;

    public static int share_by_view_only = 0x7f0b00c7;

    public static int share_can_edit = 0x7f0b00c8;

    public static int share_can_view = 0x7f0b00c9;

    public static int share_chip_by = 0x7f0b00ca;

    public static int share_chip_shared = 0x7f0b00cb;

    public static int share_everyone = 0x7f0b00cc;

    public static int share_loading = 0x7f0b00cd;

    public static int share_needs_server = 0x7f0b00ce;

    public static int share_none = 0x7f0b00cf;

    public static int share_remove = 0x7f0b00d0;

    public static int share_someone = 0x7f0b00d1;

    public static int share_title = 0x7f0b00d2;

    public static int store_unavailable_body = 0x7f0b00d8;

    public static int store_unavailable_title = 0x7f0b00d9;

    public static int sync_address_help = 0x7f0b00db;

    public static int sync_address_hint = 0x7f0b00dc;

    public static int sync_address_label = 0x7f0b00dd;

    public static int sync_automatic = 0x7f0b00de;

    public static int sync_automatic_off = 0x7f0b00df;

    public static int sync_automatic_on = 0x7f0b00e0;

    public static int sync_badge_on = 0x7f0b00e1;

    public static int sync_badge_unsent = 0x7f0b00e2;

    public static int sync_check = 0x7f0b00e3;

    public static int sync_compat_degraded = 0x7f0b00e4;

    public static int sync_compat_ok = 0x7f0b00e5;

    public static int sync_connect = 0x7f0b00e6;

    public static int sync_connected_to = 0x7f0b00e7;

    public static int sync_degraded_body = 0x7f0b00e8;

    public static int sync_degraded_title = 0x7f0b00e9;

    public static int sync_device_name = 0x7f0b00ea;

    public static int sync_device_name_help = 0x7f0b00eb;

    public static int sync_disconnect = 0x7f0b00ec;

    public static int sync_disconnect_body = 0x7f0b00ed;

    public static int sync_disconnect_title = 0x7f0b00ee;

    public static int sync_email = 0x7f0b00ef;

    public static int sync_failed_title = 0x7f0b00f0;

    public static int sync_footer = 0x7f0b00f1;

    public static int sync_insecure_body = 0x7f0b00f2;

    public static int sync_insecure_title = 0x7f0b00f3;

    public static int sync_last_synced = 0x7f0b00f4;

    public static int sync_link_failed = 0x7f0b00f5;

    public static int sync_linked_as = 0x7f0b00f6;

    public static int sync_mode_password = 0x7f0b00f7;

    public static int sync_mode_token = 0x7f0b00f8;

    public static int sync_never = 0x7f0b00f9;

    public static int sync_now = 0x7f0b00fa;

    public static int sync_offline_body = 0x7f0b00fb;

    public static int sync_offline_title = 0x7f0b00fc;

    public static int sync_password = 0x7f0b00fd;

    public static int sync_probe_failed = 0x7f0b00fe;

    public static int sync_rejected_title = 0x7f0b00ff;

    public static int sync_revoke_failed = 0x7f0b0100;

    public static int sync_revoke_title = 0x7f0b0101;

    public static int sync_revoke_unsupported = 0x7f0b0102;

    public static int sync_server_generic = 0x7f0b0103;

    public static int sync_server_version = 0x7f0b0104;

    public static int sync_signin = 0x7f0b0105;

    public static int sync_summary = 0x7f0b0106;

    public static int sync_summary_received = 0x7f0b0107;

    public static int sync_summary_sent = 0x7f0b0108;

    public static int sync_summary_uptodate = 0x7f0b0109;

    public static int sync_title = 0x7f0b010a;

    public static int sync_token = 0x7f0b010b;

    public static int sync_token_help = 0x7f0b010c;

    public static int sync_unsent = 0x7f0b010d;

    public static int tags_actions = 0x7f0b010f;

    public static int tags_back = 0x7f0b0110;

    public static int tags_colour = 0x7f0b0111;

    public static int tags_colour_of = 0x7f0b0112;

    public static int tags_count_none = 0x7f0b0113;

    public static int tags_create = 0x7f0b0114;

    public static int tags_delete = 0x7f0b0115;

    public static int tags_delete_body = 0x7f0b0116;

    public static int tags_delete_confirm = 0x7f0b0117;

    public static int tags_delete_from_text = 0x7f0b0118;

    public static int tags_delete_title = 0x7f0b0119;

    public static int tags_empty_body = 0x7f0b011a;

    public static int tags_empty_title = 0x7f0b011b;

    public static int tags_manage = 0x7f0b011c;

    public static int tags_merge = 0x7f0b011d;

    public static int tags_merge_body = 0x7f0b011e;

    public static int tags_merge_none = 0x7f0b011f;

    public static int tags_merge_title = 0x7f0b0120;

    public static int tags_new_hint = 0x7f0b0121;

    public static int tags_rename = 0x7f0b0122;

    public static int tags_rename_confirm = 0x7f0b0123;

    public static int tags_rename_merges_body = 0x7f0b0124;

    public static int tags_rename_merges_confirm = 0x7f0b0125;

    public static int tags_rename_merges_title = 0x7f0b0126;

    public static int tags_rename_title = 0x7f0b0127;

    public static int tags_show_all = 0x7f0b0128;

    public static int tags_show_fewer = 0x7f0b0129;

    public static int tags_title = 0x7f0b012a;

    public static int tint_blue = 0x7f0b012c;

    public static int tint_default = 0x7f0b012d;

    public static int tint_gray = 0x7f0b012e;

    public static int tint_green = 0x7f0b012f;

    public static int tint_orange = 0x7f0b0130;

    public static int tint_pink = 0x7f0b0131;

    public static int tint_purple = 0x7f0b0132;

    public static int tint_red = 0x7f0b0133;

    public static int tint_teal = 0x7f0b0134;

    public static int tint_yellow = 0x7f0b0135;

    public static int update_available = 0x7f0b0138;

    public static int update_banner_ready = 0x7f0b0139;

    public static int update_check = 0x7f0b013a;

    public static int update_current = 0x7f0b013b;

    public static int update_debug_build = 0x7f0b013c;

    public static int update_failed_title = 0x7f0b013d;

    public static int update_install = 0x7f0b013e;

    public static int update_installed_version = 0x7f0b013f;

    public static int update_later = 0x7f0b0140;

    public static int update_needs_server = 0x7f0b0141;

    public static int update_permission_action = 0x7f0b0142;

    public static int update_permission_body = 0x7f0b0143;

    public static int update_permission_title = 0x7f0b0144;
  }

  public static final class style {
    private style() {}

    public static int Theme_Inkwell = 0x7f0c0009;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f0e0000;
  }
}
