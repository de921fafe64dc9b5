//! The local store: notes, labels and `#tags`, checklists, reminders, trash and attachments
//! in SQLite under the data dir, blobs by sha256 under `<data_dir>/blobs`.

use std::fs;
use std::path::PathBuf;
use std::sync::{Mutex, MutexGuard};
use std::time::{SystemTime, UNIX_EPOCH};

use rusqlite::{params, Connection, OptionalExtension, Row};

use crate::net::sha256_hex;
use crate::text::{body_tags, checklist_items, checklist_render, display_title, rename_tag};
use crate::types::*;

const SCHEMA: &str = "
CREATE TABLE IF NOT EXISTS notes (
    id TEXT PRIMARY KEY, body TEXT NOT NULL DEFAULT '', position INTEGER NOT NULL DEFAULT 0,
    pinned INTEGER NOT NULL DEFAULT 0, archived INTEGER NOT NULL DEFAULT 0, trashed INTEGER NOT NULL DEFAULT 0,
    deleted_at TEXT, remind_at TEXT, recurrence TEXT, created_at TEXT, updated_at TEXT,
    permission TEXT NOT NULL DEFAULT 'owner', shared INTEGER NOT NULL DEFAULT 0,
    shared_by_id TEXT, shared_by_name TEXT,
    dirty INTEGER NOT NULL DEFAULT 1, synced INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS labels (
    id TEXT PRIMARY KEY, name TEXT NOT NULL, color TEXT NOT NULL DEFAULT 'default', updated_at TEXT,
    dirty INTEGER NOT NULL DEFAULT 1, synced INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS note_labels (
    note_id TEXT NOT NULL, label_id TEXT NOT NULL, via_tag INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (note_id, label_id));
CREATE TABLE IF NOT EXISTS attachments (
    id TEXT PRIMARY KEY, note_id TEXT NOT NULL, url TEXT NOT NULL DEFAULT '', filename TEXT, mime TEXT NOT NULL,
    size INTEGER, sha256 TEXT, uploaded INTEGER NOT NULL DEFAULT 0, upload_error TEXT, created_at TEXT);
CREATE TABLE IF NOT EXISTS previews (
    id TEXT PRIMARY KEY, note_id TEXT NOT NULL, url TEXT NOT NULL, title TEXT, description TEXT,
    image_url TEXT, site_name TEXT);
CREATE TABLE IF NOT EXISTS tombstones (
    kind TEXT NOT NULL, id TEXT NOT NULL, note_id TEXT, deleted_at TEXT NOT NULL, PRIMARY KEY (kind, id));
CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT);
";

const NOTE_COLS: &str = "id, body, position, pinned, archived, trashed, deleted_at, remind_at, recurrence, \
    created_at, updated_at, permission, shared, shared_by_id, shared_by_name";

pub struct Core {
    pub(crate) conn: Mutex<Connection>,
    pub(crate) dir: PathBuf,
    pub(crate) seal: Box<dyn Seal>,
}

fn not_found(what: &str) -> CoreError {
    CoreError::Store(format!("{} not found", what))
}

// ---- time ----

const DAY_MS: i64 = 86_400_000;

fn days_from_civil(y: i64, m: i64, d: i64) -> i64 {
    let y = if m <= 2 { y - 1 } else { y };
    let era = if y >= 0 { y } else { y - 399 } / 400;
    let yoe = y - era * 400;
    let doy = (153 * ((m + 9) % 12) + 2) / 5 + d - 1;
    era * 146_097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719_468
}

fn civil_from_days(z: i64) -> (i64, i64, i64) {
    let z = z + 719_468;
    let era = if z >= 0 { z } else { z - 146_096 } / 146_097;
    let doe = z - era * 146_097;
    let yoe = (doe - doe / 1460 + doe / 36_524 - doe / 146_096) / 365;
    let doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    let mp = (5 * doy + 2) / 153;
    let d = doy - (153 * mp + 2) / 5 + 1;
    let m = if mp < 10 { mp + 3 } else { mp - 9 };
    (if m <= 2 { yoe + era * 400 + 1 } else { yoe + era * 400 }, m, d)
}

pub(crate) fn now_ms() -> i64 {
    SystemTime::now().duration_since(UNIX_EPOCH).map(|d| d.as_millis() as i64).unwrap_or(0)
}

/// "YYYY-MM-DDTHH:MM:SS.mmmZ" for epoch millis.
pub(crate) fn format_rfc3339(ms: i64) -> String {
    let (y, m, d) = civil_from_days(ms.div_euclid(DAY_MS));
    let t = ms.rem_euclid(DAY_MS);
    format!("{:04}-{:02}-{:02}T{:02}:{:02}:{:02}.{:03}Z", y, m, d, t / 3_600_000, t / 60_000 % 60, t / 1000 % 60, t % 1000)
}

pub(crate) fn now_rfc3339() -> String {
    format_rfc3339(now_ms())
}

/// Epoch millis of an RFC 3339 time with offset ("Z" or "+HH:MM"), or None.
pub(crate) fn parse_rfc3339(s: &str) -> Option<i64> {
    let num = |a: usize, b: usize| -> Option<i64> {
        let part = s.get(a..b)?;
        if part.bytes().all(|c| c.is_ascii_digit()) { part.parse().ok() } else { None }
    };
    let b = s.as_bytes();
    if b.len() < 20 || b[4] != b'-' || b[7] != b'-' || !matches!(b[10], b'T' | b't' | b' ') || b[13] != b':' || b[16] != b':' {
        return None;
    }
    let (y, mo, d, h, mi, sec) = (num(0, 4)?, num(5, 7)?, num(8, 10)?, num(11, 13)?, num(14, 16)?, num(17, 19)?);
    let mut i = 19;
    let mut frac = 0i64;
    if b[i] == b'.' {
        let start = i + 1;
        i = start;
        while i < b.len() && b[i].is_ascii_digit() {
            i += 1;
        }
        let digits = s.get(start..(i.min(start + 3)))?;
        frac = format!("{:0<3}", digits).parse().ok()?;
    }
    let offset = match s.get(i..)? {
        "Z" | "z" => 0,
        o if o.len() == 6 && (o.starts_with('+') || o.starts_with('-')) && &o[3..4] == ":" => {
            let v = (num(i + 1, i + 3)? * 60 + num(i + 4, i + 6)?) * 60_000;
            if o.starts_with('-') { -v } else { v }
        }
        _ => return None,
    };
    Some(days_from_civil(y, mo, d) * DAY_MS + ((h * 60 + mi) * 60 + sec) * 1000 + frac - offset)
}

/// `ms` moved by `months` calendar months, the day clamped to the month's end.
fn add_months(ms: i64, months: i64) -> i64 {
    let (y, m, d) = civil_from_days(ms.div_euclid(DAY_MS));
    let total = y * 12 + (m - 1) + months;
    let (ny, nm) = (total.div_euclid(12), total.rem_euclid(12) + 1);
    let next = if nm == 12 { (ny + 1, 1) } else { (ny, nm + 1) };
    let month_len = days_from_civil(next.0, next.1, 1) - days_from_civil(ny, nm, 1);
    days_from_civil(ny, nm, d.min(month_len)) * DAY_MS + ms.rem_euclid(DAY_MS)
}

/// The first occurrence of `rule` after `now`, stepping from `from`; None for no known rule.
pub(crate) fn next_occurrence(from: i64, rule: &str, now: i64) -> Option<i64> {
    let step = |k: i64| match rule {
        "daily" => Some(from + k * DAY_MS),
        "weekly" => Some(from + 7 * k * DAY_MS),
        "monthly" => Some(add_months(from, k)),
        "yearly" => Some(add_months(from, 12 * k)),
        _ => None,
    };
    let mut k = 1;
    loop {
        let t = step(k)?;
        if t > now {
            return Some(t);
        }
        k += 1;
    }
}

// ---- rows ----

pub(crate) fn meta_get(conn: &Connection, key: &str) -> Result<Option<String>, CoreError> {
    Ok(conn.query_row("SELECT value FROM meta WHERE key = ?1", params![key], |r| r.get(0)).optional()?.flatten())
}

pub(crate) fn meta_set(conn: &Connection, key: &str, value: Option<&str>) -> Result<(), CoreError> {
    match value {
        Some(v) => conn.execute("INSERT OR REPLACE INTO meta (key, value) VALUES (?1, ?2)", params![key, v])?,
        None => conn.execute("DELETE FROM meta WHERE key = ?1", params![key])?,
    };
    Ok(())
}

fn row_note(r: &Row) -> rusqlite::Result<Note> {
    let body: String = r.get(1)?;
    let shared_by_id: Option<String> = r.get(13)?;
    let shared_by_name: Option<String> = r.get(14)?;
    Ok(Note {
        id: r.get(0)?,
        display_title: display_title(&body),
        items: checklist_items(body.clone())
            .into_iter()
            .enumerate()
            .map(|(i, it)| ChecklistItem { id: i.to_string(), text: it.text, checked: it.checked, position: i as i64 })
            .collect(),
        body,
        position: r.get(2)?,
        pinned: r.get(3)?,
        archived: r.get(4)?,
        trashed: r.get(5)?,
        deleted_at: r.get(6)?,
        remind_at: r.get(7)?,
        recurrence: r.get(8)?,
        created_at: r.get(9)?,
        updated_at: r.get(10)?,
        permission: r.get(11)?,
        shared: r.get(12)?,
        shared_by: shared_by_id.map(|id| SharedBy { id, display_name: shared_by_name.unwrap_or_default() }),
        ..Default::default()
    })
}

/// Fills a note's labels, attachments and previews.
fn fill_note(conn: &Connection, mut note: Note) -> Result<Note, CoreError> {
    let mut st = conn.prepare(
        "SELECT l.id, l.name, l.color, nl.via_tag FROM note_labels nl JOIN labels l ON l.id = nl.label_id \
         WHERE nl.note_id = ?1 ORDER BY l.name COLLATE NOCASE",
    )?;
    note.labels = st
        .query_map(params![note.id], |r| Ok(NoteLabel { id: r.get(0)?, name: r.get(1)?, color: r.get(2)?, via_tag: r.get(3)? }))?
        .collect::<Result<_, _>>()?;
    let mut st = conn.prepare(
        "SELECT id, url, filename, mime, size, sha256, upload_error FROM attachments WHERE note_id = ?1 \
         ORDER BY created_at, rowid",
    )?;
    note.attachments = st
        .query_map(params![note.id], |r| {
            Ok(Attachment {
                id: r.get(0)?,
                url: r.get(1)?,
                filename: r.get(2)?,
                mime: r.get(3)?,
                size: r.get(4)?,
                sha256: r.get(5)?,
                upload_error: r.get(6)?,
            })
        })?
        .collect::<Result<_, _>>()?;
    let mut st = conn.prepare(
        "SELECT id, url, title, description, image_url, site_name FROM previews WHERE note_id = ?1 ORDER BY rowid",
    )?;
    note.previews = st
        .query_map(params![note.id], |r| {
            Ok(LinkPreview {
                id: r.get(0)?,
                url: r.get(1)?,
                title: r.get(2)?,
                description: r.get(3)?,
                image_url: r.get(4)?,
                site_name: r.get(5)?,
            })
        })?
        .collect::<Result<_, _>>()?;
    Ok(note)
}

/// The full note record, or Store("Note not found").
pub(crate) fn note_by_id(conn: &Connection, id: &str) -> Result<Note, CoreError> {
    let sql = format!("SELECT {} FROM notes WHERE id = ?1", NOTE_COLS);
    let note = conn.query_row(&sql, params![id], row_note).optional()?.ok_or_else(|| not_found("Note"))?;
    fill_note(conn, note)
}

fn label_by_id(conn: &Connection, id: &str) -> Result<Label, CoreError> {
    conn.query_row(
        "SELECT l.id, l.name, l.color, \
           (SELECT COUNT(*) FROM note_labels nl JOIN notes n ON n.id = nl.note_id WHERE nl.label_id = l.id AND n.trashed = 0), \
           (SELECT MAX(n.updated_at) FROM note_labels nl JOIN notes n ON n.id = nl.note_id WHERE nl.label_id = l.id AND n.trashed = 0) \
         FROM labels l WHERE l.id = ?1",
        params![id],
        |r| Ok(Label { id: r.get(0)?, name: r.get(1)?, color: r.get(2)?, count: r.get(3)?, last_used: r.get(4)? }),
    )
    .optional()?
    .ok_or_else(|| not_found("Label"))
}

/// The id of the label named `name`, case aside.
fn label_named(conn: &Connection, name: &str) -> Result<Option<String>, CoreError> {
    let folded = name.to_lowercase();
    let mut st = conn.prepare("SELECT id, name FROM labels ORDER BY rowid")?;
    let rows = st.query_map([], |r| Ok((r.get::<_, String>(0)?, r.get::<_, String>(1)?)))?;
    for row in rows {
        let (id, n) = row?;
        if n.to_lowercase() == folded {
            return Ok(Some(id));
        }
    }
    Ok(None)
}

fn insert_label(conn: &Connection, name: &str) -> Result<String, CoreError> {
    let id = uuid::Uuid::new_v4().to_string();
    conn.execute(
        "INSERT INTO labels (id, name, color, updated_at, dirty) VALUES (?1, ?2, 'default', ?3, 1)",
        params![id, name, now_rfc3339()],
    )?;
    Ok(id)
}

/// Re-derives a note's `via_tag` labels from the `#tags` of `body`, creating missing labels.
/// A label also set by hand stays manual.
pub(crate) fn apply_tags(conn: &Connection, note_id: &str, body: &str) -> Result<(), CoreError> {
    conn.execute("DELETE FROM note_labels WHERE note_id = ?1 AND via_tag = 1", params![note_id])?;
    for tag in body_tags(body.to_string()) {
        let label_id = match label_named(conn, &tag.name)? {
            Some(id) => id,
            None => insert_label(conn, &tag.name)?,
        };
        conn.execute(
            "INSERT OR IGNORE INTO note_labels (note_id, label_id, via_tag) VALUES (?1, ?2, 1)",
            params![note_id, label_id],
        )?;
    }
    Ok(())
}

/// Marks a note changed: new updated_at, dirty for the next push.
fn touch(conn: &Connection, note_id: &str) -> Result<(), CoreError> {
    let n = conn.execute("UPDATE notes SET updated_at = ?1, dirty = 1 WHERE id = ?2", params![now_rfc3339(), note_id])?;
    if n == 0 {
        return Err(not_found("Note"));
    }
    Ok(())
}

fn set_body(conn: &Connection, note_id: &str, body: &str) -> Result<(), CoreError> {
    conn.execute("UPDATE notes SET body = ?1 WHERE id = ?2", params![body, note_id])?;
    apply_tags(conn, note_id, body)
}

fn tombstone(conn: &Connection, kind: &str, id: &str, note_id: Option<&str>) -> Result<(), CoreError> {
    conn.execute(
        "INSERT OR REPLACE INTO tombstones (kind, id, note_id, deleted_at) VALUES (?1, ?2, ?3, ?4)",
        params![kind, id, note_id, now_rfc3339()],
    )?;
    Ok(())
}

fn note_ids_with_label(conn: &Connection, label_id: &str) -> Result<Vec<String>, CoreError> {
    let mut st = conn.prepare("SELECT note_id FROM note_labels WHERE label_id = ?1")?;
    let ids = st.query_map(params![label_id], |r| r.get(0))?.collect::<Result<_, _>>()?;
    Ok(ids)
}

/// Rewrites `#old` to `#new` in the bodies of the notes tagged with `label_id`.
fn retag_bodies(conn: &Connection, label_id: &str, old: &str, new: &str) -> Result<(), CoreError> {
    let mut st = conn.prepare(
        "SELECT n.id, n.body FROM notes n JOIN note_labels nl ON nl.note_id = n.id WHERE nl.label_id = ?1 AND nl.via_tag = 1",
    )?;
    let rows: Vec<(String, String)> = st.query_map(params![label_id], |r| Ok((r.get(0)?, r.get(1)?)))?.collect::<Result<_, _>>()?;
    for (id, body) in rows {
        conn.execute("UPDATE notes SET body = ?1 WHERE id = ?2", params![rename_tag(&body, old, new), id])?;
        touch(conn, &id)?;
    }
    Ok(())
}

impl Core {
    /// Opens or creates the store in `data_dir`.
    pub fn open(data_dir: &str, seal: Box<dyn Seal>) -> Result<Core, CoreError> {
        let dir = PathBuf::from(data_dir);
        fs::create_dir_all(dir.join("blobs"))
            .map_err(|e| CoreError::Store(format!("Cannot create the data folder {}: {}", data_dir, e)))?;
        let conn = Connection::open(dir.join("inkwell.db"))
            .map_err(|e| CoreError::Store(format!("Cannot open the note store: {}", e)))?;
        conn.execute_batch(SCHEMA)?;
        Ok(Core { conn: Mutex::new(conn), dir, seal })
    }

    pub(crate) fn conn(&self) -> MutexGuard<'_, Connection> {
        self.conn.lock().unwrap_or_else(|e| e.into_inner())
    }

    pub(crate) fn blob_file(&self, sha256: &str) -> PathBuf {
        self.dir.join("blobs").join(sha256)
    }

    /// Keeps the device token, sealed through the TokenSeal only.
    pub(crate) fn store_token(&self, token: &str) -> Result<(), CoreError> {
        let sealed = self
            .seal
            .seal_token(token.to_string())
            .ok_or_else(|| CoreError::Store("Could not protect the device token".to_string()))?;
        meta_set(&self.conn(), "token_sealed", Some(&sealed))
    }

    /// The device token, opened through the TokenSeal.
    pub(crate) fn token(&self) -> Option<String> {
        let sealed = meta_get(&self.conn(), "token_sealed").ok().flatten()?;
        self.seal.open_token(sealed)
    }

    pub(crate) fn clear_token(&self) -> Result<(), CoreError> {
        meta_set(&self.conn(), "token_sealed", None)
    }

    // ---- notes ----

    pub fn list_notes(&self, query: NoteQuery) -> Result<Vec<Note>, CoreError> {
        let conn = self.conn();
        let (filter, order) = match query.view.as_str() {
            "notes" => ("trashed = 0 AND archived = 0", "pinned DESC, position, created_at DESC"),
            "archived" => ("trashed = 0 AND archived = 1", "pinned DESC, position, created_at DESC"),
            "trash" => ("trashed = 1", "deleted_at DESC"),
            _ => ("trashed = 0", "pinned DESC, position, created_at DESC"),
        };
        let sql = format!(
            "SELECT {} FROM notes WHERE {} AND (?1 IS NULL OR id IN (SELECT note_id FROM note_labels WHERE label_id = ?1)) ORDER BY {}",
            NOTE_COLS, filter, order
        );
        let mut st = conn.prepare(&sql)?;
        let rows: Vec<Note> = st.query_map(params![query.label_id], row_note)?.collect::<Result<_, _>>()?;
        let f = query.facets.unwrap_or_default();
        let q = f.q.as_deref().map(str::trim).filter(|q| !q.is_empty()).map(str::to_lowercase);
        let after = f.created_after.as_deref().and_then(parse_rfc3339);
        let before = f.created_before.as_deref().and_then(parse_rfc3339);
        let mut out = Vec::new();
        for note in rows {
            let note = fill_note(&conn, note)?;
            let created = note.created_at.as_deref().and_then(parse_rfc3339);
            let keep = q.as_ref().map_or(true, |q| note.body.to_lowercase().contains(q.as_str()))
                && f.label.as_ref().map_or(true, |ids| ids.iter().all(|id| note.labels.iter().any(|l| &l.id == id)))
                && f.has_attachment.map_or(true, |want| want == !note.attachments.is_empty())
                && (f.shared.as_deref() != Some("with_me") || note.permission != "owner")
                && after.map_or(true, |a| created.map_or(false, |c| c >= a))
                && before.map_or(true, |b| created.map_or(false, |c| c < b));
            if keep {
                out.push(note);
            }
        }
        Ok(out)
    }

    pub fn get_note(&self, id: String) -> Result<Note, CoreError> {
        note_by_id(&self.conn(), &id)
    }

    pub fn create_note(&self, draft: NoteDraft) -> Result<Note, CoreError> {
        let mut lines: Vec<String> = vec![draft.body.trim().to_string()];
        for item in draft.items.unwrap_or_default() {
            lines.push(checklist_render(item, false));
        }
        let body = lines.into_iter().filter(|l| !l.is_empty()).collect::<Vec<_>>().join("\n");
        let id = uuid::Uuid::new_v4().to_string();
        let now = now_rfc3339();
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        let top: i64 = tx.query_row("SELECT COALESCE(MIN(position), 1) FROM notes", [], |r| r.get(0))?;
        tx.execute(
            "INSERT INTO notes (id, body, position, created_at, updated_at, dirty) VALUES (?1, ?2, ?3, ?4, ?4, 1)",
            params![id, body, top - 1, now],
        )?;
        apply_tags(&tx, &id, &body)?;
        tx.commit()?;
        note_by_id(&conn, &id)
    }

    pub fn update_note(&self, id: String, edits: Vec<NoteEdit>) -> Result<Note, CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        touch(&tx, &id)?;
        for edit in edits {
            match edit {
                NoteEdit::Body(value) => set_body(&tx, &id, &value)?,
                NoteEdit::Pinned(value) => {
                    tx.execute("UPDATE notes SET pinned = ?1 WHERE id = ?2", params![value, id])?;
                }
                NoteEdit::Archived(value) => {
                    tx.execute("UPDATE notes SET archived = ?1 WHERE id = ?2", params![value, id])?;
                }
                NoteEdit::RemindAt(value) => {
                    tx.execute("UPDATE notes SET remind_at = ?1 WHERE id = ?2", params![value, id])?;
                }
                NoteEdit::ClearRemindAt => {
                    tx.execute("UPDATE notes SET remind_at = NULL WHERE id = ?1", params![id])?;
                }
                NoteEdit::Recurrence(value) => {
                    tx.execute("UPDATE notes SET recurrence = ?1 WHERE id = ?2", params![value, id])?;
                }
                NoteEdit::ClearRecurrence => {
                    tx.execute("UPDATE notes SET recurrence = NULL WHERE id = ?1", params![id])?;
                }
            }
        }
        tx.commit()?;
        note_by_id(&conn, &id)
    }

    pub fn trash_note(&self, id: String) -> Result<Note, CoreError> {
        let conn = self.conn();
        touch(&conn, &id)?;
        conn.execute("UPDATE notes SET trashed = 1, deleted_at = ?1 WHERE id = ?2", params![now_rfc3339(), id])?;
        note_by_id(&conn, &id)
    }

    pub fn restore_note(&self, id: String) -> Result<Note, CoreError> {
        let conn = self.conn();
        touch(&conn, &id)?;
        conn.execute("UPDATE notes SET trashed = 0, deleted_at = NULL WHERE id = ?1", params![id])?;
        note_by_id(&conn, &id)
    }

    pub fn delete_note_forever(&self, id: String) -> Result<(), CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        let synced: bool = tx
            .query_row("SELECT synced FROM notes WHERE id = ?1", params![id], |r| r.get(0))
            .optional()?
            .ok_or_else(|| not_found("Note"))?;
        let mut st = tx.prepare("SELECT DISTINCT sha256 FROM attachments WHERE note_id = ?1 AND sha256 IS NOT NULL")?;
        let blobs: Vec<String> = st.query_map(params![id], |r| r.get(0))?.collect::<Result<_, _>>()?;
        drop(st);
        tx.execute("DELETE FROM note_labels WHERE note_id = ?1", params![id])?;
        tx.execute("DELETE FROM attachments WHERE note_id = ?1", params![id])?;
        tx.execute("DELETE FROM previews WHERE note_id = ?1", params![id])?;
        tx.execute("DELETE FROM tombstones WHERE note_id = ?1", params![id])?;
        tx.execute("DELETE FROM notes WHERE id = ?1", params![id])?;
        if synced {
            tombstone(&tx, "note", &id, None)?;
        }
        tx.commit()?;
        for sha in blobs {
            self.drop_blob_if_unused(&conn, &sha)?;
        }
        Ok(())
    }

    pub fn reorder_notes(&self, ordered_ids: Vec<String>) -> Result<(), CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        for (i, id) in ordered_ids.iter().enumerate() {
            tx.execute(
                "UPDATE notes SET position = ?1, dirty = 1 WHERE id = ?2 AND position != ?1",
                params![i as i64, id],
            )?;
        }
        tx.commit()?;
        Ok(())
    }

    /// Replaces the manual labels of a note; `#tag` labels stay.
    pub fn set_note_labels(&self, note_id: String, label_ids: Vec<String>) -> Result<Note, CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        touch(&tx, &note_id)?;
        tx.execute("DELETE FROM note_labels WHERE note_id = ?1 AND via_tag = 0", params![note_id])?;
        for label_id in &label_ids {
            label_by_id(&tx, label_id)?;
            tx.execute(
                "INSERT OR IGNORE INTO note_labels (note_id, label_id, via_tag) VALUES (?1, ?2, 0)",
                params![note_id, label_id],
            )?;
        }
        tx.commit()?;
        note_by_id(&conn, &note_id)
    }

    /// Ticks the checklist item given by its decimal ordinal among the body's checklist lines.
    pub fn set_item_checked(&self, note_id: String, item_id: String, checked: bool) -> Result<Note, CoreError> {
        let conn = self.conn();
        let note = note_by_id(&conn, &note_id)?;
        let item = item_id
            .trim()
            .parse::<usize>()
            .ok()
            .and_then(|i| checklist_items(note.body.clone()).into_iter().nth(i))
            .ok_or_else(|| not_found("Checklist item"))?;
        let mut lines: Vec<String> = note.body.split('\n').map(str::to_string).collect();
        lines[item.line as usize] = checklist_render(item.text, checked);
        conn.execute("UPDATE notes SET body = ?1 WHERE id = ?2", params![lines.join("\n"), note_id])?;
        touch(&conn, &note_id)?;
        note_by_id(&conn, &note_id)
    }

    // ---- reminders ----

    pub fn reminder_notes(&self) -> Result<Vec<Note>, CoreError> {
        let conn = self.conn();
        let sql = format!("SELECT {} FROM notes WHERE trashed = 0 AND remind_at IS NOT NULL", NOTE_COLS);
        let mut st = conn.prepare(&sql)?;
        let rows: Vec<Note> = st.query_map([], row_note)?.collect::<Result<_, _>>()?;
        let mut notes = rows.into_iter().map(|n| fill_note(&conn, n)).collect::<Result<Vec<_>, _>>()?;
        notes.sort_by_key(|n| n.remind_at.as_deref().and_then(parse_rfc3339).unwrap_or(i64::MAX));
        Ok(notes)
    }

    /// Done: a recurring reminder moves to its next time after now, any other is cleared.
    pub fn complete_reminder(&self, id: String) -> Result<Note, CoreError> {
        let conn = self.conn();
        let note = note_by_id(&conn, &id)?;
        let next = match (note.remind_at.as_deref().and_then(parse_rfc3339), note.recurrence.as_deref()) {
            (Some(at), Some(rule)) => next_occurrence(at, rule, now_ms()).map(format_rfc3339),
            _ => None,
        };
        conn.execute("UPDATE notes SET remind_at = ?1 WHERE id = ?2", params![next, id])?;
        touch(&conn, &id)?;
        note_by_id(&conn, &id)
    }

    pub fn snooze_reminder(&self, id: String, minutes: i64) -> Result<Note, CoreError> {
        let conn = self.conn();
        touch(&conn, &id)?;
        let at = format_rfc3339(now_ms() + minutes * 60_000);
        conn.execute("UPDATE notes SET remind_at = ?1 WHERE id = ?2", params![at, id])?;
        note_by_id(&conn, &id)
    }

    // ---- attachments ----

    pub fn add_attachment(&self, note_id: String, filename: String, mime: String, bytes: Vec<u8>) -> Result<Note, CoreError> {
        let sha = sha256_hex(&bytes);
        let conn = self.conn();
        touch(&conn, &note_id)?;
        let path = self.blob_file(&sha);
        if !path.exists() {
            let tmp = self.dir.join("blobs").join(format!("{}.part", sha));
            fs::write(&tmp, &bytes).and_then(|_| fs::rename(&tmp, &path))
                .map_err(|e| CoreError::Store(format!("Cannot save the attachment: {}", e)))?;
        }
        conn.execute(
            "INSERT INTO attachments (id, note_id, url, filename, mime, size, sha256, uploaded, created_at) \
             VALUES (?1, ?2, '', ?3, ?4, ?5, ?6, 0, ?7)",
            params![uuid::Uuid::new_v4().to_string(), note_id, filename, mime, bytes.len() as i64, sha, now_rfc3339()],
        )?;
        note_by_id(&conn, &note_id)
    }

    pub fn delete_attachment(&self, note_id: String, attachment_id: String) -> Result<Note, CoreError> {
        let conn = self.conn();
        let (sha, uploaded): (Option<String>, bool) = conn
            .query_row(
                "SELECT sha256, uploaded FROM attachments WHERE id = ?1 AND note_id = ?2",
                params![attachment_id, note_id],
                |r| Ok((r.get(0)?, r.get(1)?)),
            )
            .optional()?
            .ok_or_else(|| not_found("Attachment"))?;
        conn.execute("DELETE FROM attachments WHERE id = ?1", params![attachment_id])?;
        if uploaded {
            tombstone(&conn, "attachment", &attachment_id, Some(&note_id))?;
        }
        touch(&conn, &note_id)?;
        if let Some(sha) = sha {
            self.drop_blob_if_unused(&conn, &sha)?;
        }
        note_by_id(&conn, &note_id)
    }

    fn drop_blob_if_unused(&self, conn: &Connection, sha: &str) -> Result<(), CoreError> {
        let used: i64 = conn.query_row("SELECT COUNT(*) FROM attachments WHERE sha256 = ?1", params![sha], |r| r.get(0))?;
        if used == 0 {
            let _ = fs::remove_file(self.blob_file(sha));
        }
        Ok(())
    }

    pub fn delete_preview(&self, note_id: String, preview_id: String) -> Result<Note, CoreError> {
        let conn = self.conn();
        let n = conn.execute("DELETE FROM previews WHERE id = ?1 AND note_id = ?2", params![preview_id, note_id])?;
        if n == 0 {
            return Err(not_found("Link preview"));
        }
        tombstone(&conn, "preview", &preview_id, Some(&note_id))?;
        touch(&conn, &note_id)?;
        note_by_id(&conn, &note_id)
    }

    /// The absolute path of a stored blob, or None.
    pub fn blob_path(&self, sha256: String) -> Option<String> {
        if sha256.is_empty() || !sha256.chars().all(|c| c.is_ascii_hexdigit()) {
            return None;
        }
        let path = self.blob_file(&sha256);
        if path.is_file() {
            Some(path.to_string_lossy().into_owned())
        } else {
            None
        }
    }

    // ---- labels ----

    pub fn list_labels(&self) -> Result<Vec<Label>, CoreError> {
        let conn = self.conn();
        let mut st = conn.prepare("SELECT id FROM labels ORDER BY name COLLATE NOCASE")?;
        let ids: Vec<String> = st.query_map([], |r| r.get(0))?.collect::<Result<_, _>>()?;
        ids.iter().map(|id| label_by_id(&conn, id)).collect()
    }

    pub fn create_label(&self, name: String) -> Result<Label, CoreError> {
        let conn = self.conn();
        let name = name.trim();
        let id = match label_named(&conn, name)? {
            Some(id) => id,
            None => insert_label(&conn, name)?,
        };
        label_by_id(&conn, &id)
    }

    /// Renames a label; onto another label's name (case aside) it merges into that label.
    pub fn rename_label(&self, id: String, name: String) -> Result<Label, CoreError> {
        let name = name.trim().to_string();
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        let old = label_by_id(&tx, &id)?;
        let result = match label_named(&tx, &name)? {
            Some(other) if other != id => {
                let target = label_by_id(&tx, &other)?;
                retag_bodies(&tx, &id, &old.name, &target.name)?;
                merge(&tx, &id, &other)?
            }
            _ => {
                retag_bodies(&tx, &id, &old.name, &name)?;
                tx.execute(
                    "UPDATE labels SET name = ?1, updated_at = ?2, dirty = 1 WHERE id = ?3",
                    params![name, now_rfc3339(), id],
                )?;
                label_by_id(&tx, &id)?
            }
        };
        tx.commit()?;
        Ok(result)
    }

    pub fn set_label_color(&self, id: String, color: String) -> Result<Label, CoreError> {
        let conn = self.conn();
        let n = conn.execute(
            "UPDATE labels SET color = ?1, updated_at = ?2, dirty = 1 WHERE id = ?3",
            params![color, now_rfc3339(), id],
        )?;
        if n == 0 {
            return Err(not_found("Label"));
        }
        label_by_id(&conn, &id)
    }

    pub fn remove_label(&self, id: String) -> Result<(), CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        delete_label(&tx, &id)?;
        tx.commit()?;
        Ok(())
    }

    pub fn merge_labels(&self, source_id: String, target_id: String) -> Result<Label, CoreError> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        let (source, target) = (label_by_id(&tx, &source_id)?, label_by_id(&tx, &target_id)?);
        if source_id == target_id {
            return Ok(target);
        }
        retag_bodies(&tx, &source_id, &source.name, &target.name)?;
        let label = merge(&tx, &source_id, &target_id)?;
        tx.commit()?;
        Ok(label)
    }

    // ---- sync state ----

    /// True while local changes wait for the next push (only while linked).
    pub fn has_pending(&self) -> Result<bool, CoreError> {
        if !self.sync_status()?.linked {
            return Ok(false);
        }
        let conn = self.conn();
        let pending: bool = conn.query_row(
            "SELECT EXISTS (SELECT 1 FROM notes WHERE dirty = 1) OR EXISTS (SELECT 1 FROM labels WHERE dirty = 1) \
             OR EXISTS (SELECT 1 FROM tombstones) \
             OR EXISTS (SELECT 1 FROM attachments WHERE uploaded = 0 AND upload_error IS NULL)",
            [],
            |r| r.get(0),
        )?;
        Ok(pending)
    }

    pub fn sync_status(&self) -> Result<SyncStatus, CoreError> {
        let conn = self.conn();
        let server_url = meta_get(&conn, "server_url")?;
        let linked = server_url.is_some() && meta_get(&conn, "token_sealed")?.is_some();
        Ok(SyncStatus {
            linked,
            server_url,
            last_cursor: meta_get(&conn, "cursor")?.and_then(|c| c.parse().ok()).unwrap_or(0),
            last_sync_at: meta_get(&conn, "last_sync_at")?,
        })
    }

    /// A human-readable summary of the store.
    pub fn summary(&self) -> String {
        let conn = self.conn();
        let count = |sql: &str| conn.query_row(sql, [], |r| r.get::<_, i64>(0)).unwrap_or(0);
        format!(
            "{} notes ({} archived, {} in trash), {} labels, {} attachments, {} unsent changes",
            count("SELECT COUNT(*) FROM notes WHERE trashed = 0"),
            count("SELECT COUNT(*) FROM notes WHERE trashed = 0 AND archived = 1"),
            count("SELECT COUNT(*) FROM notes WHERE trashed = 1"),
            count("SELECT COUNT(*) FROM labels"),
            count("SELECT COUNT(*) FROM attachments"),
            count("SELECT (SELECT COUNT(*) FROM notes WHERE dirty = 1) + (SELECT COUNT(*) FROM labels WHERE dirty = 1) \
                   + (SELECT COUNT(*) FROM tombstones)"),
        )
    }
}

/// Moves the notes of `source` to `target`, deletes `source`, returns `target`.
fn merge(conn: &Connection, source: &str, target: &str) -> Result<Label, CoreError> {
    conn.execute(
        "INSERT OR IGNORE INTO note_labels (note_id, label_id, via_tag) \
         SELECT note_id, ?2, via_tag FROM note_labels WHERE label_id = ?1",
        params![source, target],
    )?;
    delete_label(conn, source)?;
    label_by_id(conn, target)
}

/// Deletes a label and its links, marking its notes changed.
fn delete_label(conn: &Connection, id: &str) -> Result<(), CoreError> {
    let synced: bool = conn
        .query_row("SELECT synced FROM labels WHERE id = ?1", params![id], |r| r.get(0))
        .optional()?
        .ok_or_else(|| not_found("Label"))?;
    for note_id in note_ids_with_label(conn, id)? {
        touch(conn, &note_id)?;
    }
    conn.execute("DELETE FROM note_labels WHERE label_id = ?1", params![id])?;
    conn.execute("DELETE FROM labels WHERE id = ?1", params![id])?;
    if synced {
        tombstone(conn, "label", id, None)?;
    }
    Ok(())
}

#[cfg(test)]
pub(crate) mod tests {
    use super::*;

    /// A seal that only marks the token, for the crate's tests.
    pub(crate) struct Plain;
    impl Seal for Plain {
        fn seal_token(&self, token: String) -> Option<String> {
            Some(format!("sealed:{}", token))
        }
        fn open_token(&self, sealed: String) -> Option<String> {
            sealed.strip_prefix("sealed:").map(str::to_string)
        }
    }

    fn core() -> Core {
        let dir = std::env::temp_dir().join(format!("inkwell-test-{}", uuid::Uuid::new_v4()));
        Core::open(dir.to_str().unwrap(), Box::new(Plain)).unwrap()
    }

    fn note(c: &Core, body: &str) -> Note {
        c.create_note(NoteDraft { body: body.to_string(), items: None }).unwrap()
    }

    fn view(c: &Core, view: &str, label_id: Option<&str>, facets: Option<NoteFacets>) -> Vec<String> {
        let q = NoteQuery { view: view.to_string(), label_id: label_id.map(str::to_string), sort: None, facets };
        c.list_notes(q).unwrap().into_iter().map(|n| n.body).collect()
    }

    #[test]
    fn views_order_and_facets() {
        let c = core();
        let a = note(&c, "alpha #Work");
        let b = note(&c, "Beta");
        let d = note(&c, "delta");
        assert_eq!(view(&c, "notes", None, None), vec!["delta", "Beta", "alpha #Work"]);
        c.update_note(a.id.clone(), vec![NoteEdit::Pinned(true)]).unwrap();
        c.update_note(b.id.clone(), vec![NoteEdit::Archived(true)]).unwrap();
        c.trash_note(d.id.clone()).unwrap();
        assert_eq!(view(&c, "notes", None, None), vec!["alpha #Work"]);
        assert_eq!(view(&c, "all", None, None), vec!["alpha #Work", "Beta"]);
        assert_eq!(view(&c, "archived", None, None), vec!["Beta"]);
        assert_eq!(view(&c, "trash", None, None), vec!["delta"]);
        let work = a.labels[0].id.clone();
        assert_eq!(view(&c, "all", Some(&work), None), vec!["alpha #Work"]);
        let facets = |q: &str, att: Option<bool>| Some(NoteFacets { q: Some(q.into()), has_attachment: att, ..Default::default() });
        assert_eq!(view(&c, "all", None, facets("BET", None)), vec!["Beta"]);
        c.add_attachment(b.id.clone(), "f.txt".into(), "text/plain".into(), b"hi".to_vec()).unwrap();
        assert_eq!(view(&c, "all", None, facets("", Some(true))), vec!["Beta"]);
        let shared = Some(NoteFacets { shared: Some("with_me".into()), ..Default::default() });
        assert!(view(&c, "all", None, shared).is_empty());
        c.restore_note(d.id.clone()).unwrap();
        c.reorder_notes(vec![a.id.clone(), d.id.clone()]).unwrap();
        assert_eq!(c.get_note(d.id.clone()).unwrap().position, 1);
        c.delete_note_forever(d.id.clone()).unwrap();
        assert_eq!(c.get_note(d.id), Err(CoreError::Store("Note not found".into())));
    }

    #[test]
    fn tags_become_labels_and_manual_labels_stay() {
        let c = core();
        let n = note(&c, "x #Home and #work");
        let manual = c.create_label("Errand".into()).unwrap();
        let n = c.set_note_labels(n.id, vec![manual.id.clone()]).unwrap();
        let tagged: Vec<(String, bool)> = n.labels.iter().map(|l| (l.name.clone(), l.via_tag)).collect();
        assert_eq!(tagged, vec![("Errand".into(), false), ("Home".into(), true), ("work".into(), true)]);
        let n = c.update_note(n.id, vec![NoteEdit::Body("#HOME only".into())]).unwrap();
        assert_eq!(n.labels.iter().map(|l| l.name.as_str()).collect::<Vec<_>>(), vec!["Errand", "Home"]);
        let home = c.list_labels().unwrap().into_iter().find(|l| l.name == "Home").unwrap();
        assert_eq!((home.count, home.last_used), (Some(1), n.updated_at));
    }

    #[test]
    fn rename_onto_other_name_merges() {
        let c = core();
        let a = note(&c, "#Trip plans");
        note(&c, "#travel");
        let trip = a.labels[0].id.clone();
        let merged = c.rename_label(trip.clone(), "TRAVEL".into()).unwrap();
        assert_eq!((merged.name.as_str(), merged.count), ("travel", Some(2)));
        assert_eq!(c.list_labels().unwrap().len(), 1);
        assert_eq!(c.get_note(a.id).unwrap().body, "#travel plans");
    }

    #[test]
    fn set_item_checked_by_ordinal() {
        let c = core();
        let n = note(&c, "List\n- [ ] one\ntext\n- [ ] two");
        assert_eq!(n.items.iter().map(|i| i.id.as_str()).collect::<Vec<_>>(), vec!["0", "1"]);
        let n = c.set_item_checked(n.id, "1".into(), true).unwrap();
        assert_eq!(n.body, "List\n- [ ] one\ntext\n- [x] two");
        assert_eq!(n.display_title, "List");
    }

    #[test]
    fn recurrence_steps_and_clamps_month_end() {
        let jan31 = parse_rfc3339("2026-01-31T09:00:00.000Z").unwrap();
        let now = parse_rfc3339("2026-02-10T00:00:00+01:00").unwrap();
        assert_eq!(format_rfc3339(next_occurrence(jan31, "monthly", now).unwrap()), "2026-02-28T09:00:00.000Z");
        let later = parse_rfc3339("2026-03-01T00:00:00Z").unwrap();
        assert_eq!(format_rfc3339(next_occurrence(jan31, "monthly", later).unwrap()), "2026-03-31T09:00:00.000Z");
        let leap = parse_rfc3339("2024-02-29T09:00:00Z").unwrap();
        assert_eq!(format_rfc3339(next_occurrence(leap, "yearly", leap).unwrap()), "2025-02-28T09:00:00.000Z");
        assert_eq!(next_occurrence(jan31, "daily", jan31), Some(jan31 + DAY_MS));
    }

    #[test]
    fn complete_and_snooze() {
        let c = core();
        let n = note(&c, "pay rent");
        let edits = vec![NoteEdit::RemindAt("2020-01-15T08:00:00.000Z".into()), NoteEdit::Recurrence("weekly".into())];
        let n = c.update_note(n.id, edits).unwrap();
        let next = c.complete_reminder(n.id.clone()).unwrap().remind_at.unwrap();
        let at = parse_rfc3339(&next).unwrap();
        assert!(at > now_ms() && (at - parse_rfc3339("2020-01-15T08:00:00Z").unwrap()) % (7 * DAY_MS) == 0);
        c.update_note(n.id.clone(), vec![NoteEdit::ClearRecurrence]).unwrap();
        assert_eq!(c.complete_reminder(n.id.clone()).unwrap().remind_at, None);
        let snoozed = parse_rfc3339(&c.snooze_reminder(n.id.clone(), 60).unwrap().remind_at.unwrap()).unwrap();
        assert!((snoozed - now_ms() - 3_600_000).abs() < 5_000);
        assert_eq!(c.reminder_notes().unwrap().len(), 1);
    }
}
