//! Plain data types of the inkwell_ffi interface. Field order = wire order
//! (see the Kotlin FfiConverterType*.kt files).

use std::fmt;

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Attachment {
    pub id: String,
    pub url: String,
    pub filename: Option<String>,
    pub mime: String,
    pub size: Option<i64>,
    pub sha256: Option<String>,
    pub upload_error: Option<String>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct BodyItem {
    pub line: u32,
    pub text: String,
    pub checked: bool,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct BodyTag {
    pub line: u32,
    pub start: u32,
    pub end: u32,
    pub name: String,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct ChecklistItem {
    pub id: String,
    pub text: String,
    pub checked: bool,
    pub position: i64,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct ClientUpdate {
    pub version: String,
    pub version_code: i64,
    pub size: i64,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Directory {
    pub members: Vec<Member>,
    pub groups: Vec<ShareGroup>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Identity {
    pub id: String,
    pub email: String,
    pub display_name: String,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Label {
    pub id: String,
    pub name: String,
    pub color: String,
    pub count: Option<i64>,
    pub last_used: Option<String>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct LinkPreview {
    pub id: String,
    pub url: String,
    pub title: Option<String>,
    pub description: Option<String>,
    pub image_url: Option<String>,
    pub site_name: Option<String>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Member {
    pub id: String,
    pub display_name: String,
    pub email: String,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct Note {
    pub id: String,
    pub display_title: String,
    pub body: String,
    pub position: i64,
    pub pinned: bool,
    pub archived: bool,
    pub trashed: bool,
    pub deleted_at: Option<String>,
    pub remind_at: Option<String>,
    pub recurrence: Option<String>,
    pub labels: Vec<NoteLabel>,
    pub items: Vec<ChecklistItem>,
    pub attachments: Vec<Attachment>,
    pub previews: Vec<LinkPreview>,
    pub created_at: Option<String>,
    pub updated_at: Option<String>,
    pub permission: String,
    pub shared: bool,
    pub shared_by: Option<SharedBy>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct NoteDraft {
    pub body: String,
    pub items: Option<Vec<String>>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct NoteFacets {
    pub q: Option<String>,
    pub label: Option<Vec<String>>,
    pub has_attachment: Option<bool>,
    pub created_after: Option<String>,
    pub created_before: Option<String>,
    pub shared: Option<String>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct NoteLabel {
    pub id: String,
    pub name: String,
    pub color: String,
    pub via_tag: bool,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct NoteQuery {
    pub view: String,
    pub label_id: Option<String>,
    pub sort: Option<String>,
    pub facets: Option<NoteFacets>,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct NoteShare {
    pub id: String,
    pub member: Option<Member>,
    pub group: Option<ShareGroup>,
    pub permission: String,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct ProbeResult {
    pub base_url: String,
    pub site_name: Option<String>,
    pub version: Option<String>,
    pub trash_retention_days: Option<u32>,
    pub compatibility: Compatibility,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct PullSummary {
    pub pages: u64,
    pub notes_applied: u64,
    pub notes_deleted: u64,
    pub labels_applied: u64,
    pub labels_deleted: u64,
    pub cursor: i64,
    pub clobbered_dirty: u64,
    pub blobs_downloaded: u64,
    pub blobs_failed: u64,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct PushSummary {
    pub batches: u64,
    pub sent: u64,
    pub created: u64,
    pub applied: u64,
    pub kept: u64,
    pub noop: u64,
    pub rejected: u64,
    pub errors: Vec<String>,
    pub uploaded: u64,
    pub upload_failed: u64,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct ShareGroup {
    pub id: String,
    pub name: String,
    pub member_count: u32,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct SharedBy {
    pub id: String,
    pub display_name: String,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct SyncOutcome {
    pub push: PushSummary,
    pub pull: PullSummary,
    pub status: SyncStatus,
}

#[derive(Debug, Clone, PartialEq, Default)]
pub struct SyncStatus {
    pub linked: bool,
    pub server_url: Option<String>,
    pub last_cursor: i64,
    pub last_sync_at: Option<String>,
}

/// Wire index: 1 Ok, 2 Degraded, 3 Incompatible.
#[derive(Debug, Clone, PartialEq)]
pub enum Compatibility {
    Ok,
    Degraded { unavailable: Vec<String> },
    Incompatible { reason: String, client_must_update: bool },
}

impl Default for Compatibility {
    fn default() -> Self {
        Compatibility::Ok
    }
}

/// Wire index: 1 Body, 2 Pinned, 3 Archived, 4 RemindAt, 5 ClearRemindAt,
/// 6 Recurrence, 7 ClearRecurrence.
#[derive(Debug, Clone, PartialEq)]
pub enum NoteEdit {
    Body(String),
    Pinned(bool),
    Archived(bool),
    RemindAt(String),
    ClearRemindAt,
    Recurrence(String),
    ClearRecurrence,
}

/// Wire index: 1 Revoked, 2 Unsupported, 3 Failed, 4 Skipped.
#[derive(Debug, Clone, PartialEq)]
pub enum RevokeOutcome {
    Revoked,
    Unsupported,
    Failed { reason: String },
    Skipped,
}

/// Wire index: 1 Member, 2 Group.
#[derive(Debug, Clone, PartialEq)]
pub enum ShareTarget {
    Member { id: String },
    Group { id: String },
}

/// Flat error: wire index 1 NotLinked, 2 Store, 3 Network, then the message.
#[derive(Debug, Clone, PartialEq)]
pub enum CoreError {
    NotLinked(String),
    Store(String),
    Network(String),
}

impl fmt::Display for CoreError {
    fn fmt(&self, f: &mut fmt::Formatter<'_>) -> fmt::Result {
        match self {
            CoreError::NotLinked(m) | CoreError::Store(m) | CoreError::Network(m) => f.write_str(m),
        }
    }
}

impl std::error::Error for CoreError {}

impl From<rusqlite::Error> for CoreError {
    fn from(e: rusqlite::Error) -> Self {
        CoreError::Store(e.to_string())
    }
}

impl From<std::io::Error> for CoreError {
    fn from(e: std::io::Error) -> Self {
        CoreError::Store(e.to_string())
    }
}

/// The foreign TokenSeal (encrypts the device token at rest).
pub trait Seal: Send + Sync {
    fn seal_token(&self, token: String) -> Option<String>;
    fn open_token(&self, sealed: String) -> Option<String>;
}
