//! `sync_now`: upload attachment blobs, push dirty labels, notes and deletions in batches, then
//! pull the server's changes since the cursor page by page and fetch the blobs still missing.

use std::collections::HashMap;
use std::fs;
use std::sync::Mutex;

use rusqlite::{params, Connection, OptionalExtension};
use serde_json::{json, Value};

use crate::net::{arr, os, s, sha256_hex, Http, HttpError};
use crate::store::{apply_tags, meta_get, meta_set, note_by_id, now_rfc3339, parse_rfc3339, Core};
use crate::types::*;

/// One sync at a time (the UI and the background worker may both start one).
static SYNC: Mutex<()> = Mutex::new(());
const BATCH: usize = 100;
const PAGE: usize = 100;

fn note_payload(n: &Note) -> Value {
    json!({
        "id": n.id, "body": n.body, "position": n.position, "pinned": n.pinned, "archived": n.archived,
        "trashed": n.trashed, "deleted_at": n.deleted_at, "remind_at": n.remind_at, "recurrence": n.recurrence,
        "created_at": n.created_at, "updated_at": n.updated_at,
        "labels": n.labels.iter().map(|l| json!({"id": l.id, "via_tag": l.via_tag})).collect::<Vec<_>>(),
        "attachments": n.attachments.iter().filter(|a| !a.url.is_empty())
            .map(|a| json!({"id": a.id, "filename": a.filename, "mime": a.mime, "size": a.size, "sha256": a.sha256}))
            .collect::<Vec<_>>(),
    })
}

/// What was sent of a record: its updated_at and position (to tell later local edits apart).
type Sent = (Option<String>, i64);

fn upsert_label(conn: &Connection, v: &Value) -> Result<(), CoreError> {
    conn.execute(
        "INSERT INTO labels (id, name, color, updated_at, dirty, synced) VALUES (?1, ?2, ?3, ?4, 0, 1) \
         ON CONFLICT(id) DO UPDATE SET name = excluded.name, color = excluded.color, \
         updated_at = excluded.updated_at, dirty = 0, synced = 1",
        params![s(v, "id"), s(v, "name"), os(v, "color").unwrap_or_else(|| "default".into()), os(v, "updated_at")],
    )?;
    Ok(())
}

/// Writes a note as the server sent it: fields, sharing, manual labels (then `#tag` labels from
/// the body), server attachments (local ones not yet uploaded stay) and previews.
fn apply_note(conn: &Connection, v: &Value) -> Result<(), CoreError> {
    let id = s(v, "id");
    let body = s(v, "body");
    let by = v.get("shared_by").filter(|b| b.is_object());
    conn.execute(
        "INSERT INTO notes (id, body, position, pinned, archived, trashed, deleted_at, remind_at, recurrence, \
         created_at, updated_at, permission, shared, shared_by_id, shared_by_name, dirty, synced) \
         VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, 0, 1) \
         ON CONFLICT(id) DO UPDATE SET body = excluded.body, position = excluded.position, pinned = excluded.pinned, \
         archived = excluded.archived, trashed = excluded.trashed, deleted_at = excluded.deleted_at, \
         remind_at = excluded.remind_at, recurrence = excluded.recurrence, created_at = excluded.created_at, \
         updated_at = excluded.updated_at, permission = excluded.permission, shared = excluded.shared, \
         shared_by_id = excluded.shared_by_id, shared_by_name = excluded.shared_by_name, dirty = 0, synced = 1",
        params![
            id,
            body,
            v["position"].as_i64().unwrap_or(0),
            v["pinned"].as_bool().unwrap_or(false),
            v["archived"].as_bool().unwrap_or(false),
            v["trashed"].as_bool().unwrap_or(false),
            os(v, "deleted_at"),
            os(v, "remind_at"),
            os(v, "recurrence"),
            os(v, "created_at"),
            os(v, "updated_at"),
            os(v, "permission").unwrap_or_else(|| "owner".into()),
            v["shared"].as_bool().unwrap_or(false),
            by.map(|b| s(b, "id")),
            by.map(|b| s(b, "display_name")),
        ],
    )?;
    conn.execute("DELETE FROM note_labels WHERE note_id = ?1", params![id])?;
    for l in arr(v, "labels") {
        if l["via_tag"].as_bool().unwrap_or(false) {
            // known by name before apply_tags looks the tag up, unless a label of that name exists
            conn.execute(
                "INSERT INTO labels (id, name, color, dirty, synced) SELECT ?1, ?2, ?3, 0, 1 \
                 WHERE NOT EXISTS (SELECT 1 FROM labels WHERE id = ?1 OR lower(name) = lower(?2))",
                params![s(&l, "id"), s(&l, "name"), s(&l, "color")],
            )?;
            continue;
        }
        conn.execute(
            "INSERT OR IGNORE INTO labels (id, name, color, dirty, synced) VALUES (?1, ?2, ?3, 0, 1)",
            params![s(&l, "id"), s(&l, "name"), s(&l, "color")],
        )?;
        conn.execute(
            "INSERT OR IGNORE INTO note_labels (note_id, label_id, via_tag) VALUES (?1, ?2, 0)",
            params![id, s(&l, "id")],
        )?;
    }
    apply_tags(conn, &id, &body)?;
    let attachments = arr(v, "attachments");
    for a in &attachments {
        conn.execute(
            "INSERT INTO attachments (id, note_id, url, filename, mime, size, sha256, uploaded, created_at) \
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, 1, ?8) ON CONFLICT(id) DO UPDATE SET url = excluded.url, \
             filename = excluded.filename, mime = excluded.mime, size = excluded.size, sha256 = excluded.sha256, \
             uploaded = 1, upload_error = NULL",
            params![s(a, "id"), id, s(a, "url"), os(a, "filename"), s(a, "mime"), a["size"].as_i64(), os(a, "sha256"), now_rfc3339()],
        )?;
    }
    let mut st = conn.prepare("SELECT id FROM attachments WHERE note_id = ?1 AND uploaded = 1")?;
    let local: Vec<String> = st.query_map(params![id], |r| r.get(0))?.collect::<Result<_, _>>()?;
    for gone in local.iter().filter(|l| !attachments.iter().any(|a| a["id"].as_str() == Some(l.as_str()))) {
        conn.execute("DELETE FROM attachments WHERE id = ?1", params![gone])?;
    }
    conn.execute("DELETE FROM previews WHERE note_id = ?1", params![id])?;
    for p in arr(v, "previews") {
        conn.execute(
            "INSERT OR REPLACE INTO previews (id, note_id, url, title, description, image_url, site_name) \
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
            params![s(&p, "id"), id, s(&p, "url"), os(&p, "title"), os(&p, "description"), os(&p, "image_url"), os(&p, "site_name")],
        )?;
    }
    Ok(())
}

/// Deletes a note and what hangs on it; true when it was there.
fn delete_note(conn: &Connection, id: &str) -> Result<bool, CoreError> {
    for table in ["note_labels", "attachments", "previews", "tombstones"] {
        conn.execute(&format!("DELETE FROM {} WHERE note_id = ?1", table), params![id])?;
    }
    Ok(conn.execute("DELETE FROM notes WHERE id = ?1", params![id])? > 0)
}

/// The local record's updated_at and position, with its dirty flag.
fn local_state(conn: &Connection, table: &str, id: &str) -> Result<Option<(Sent, bool)>, CoreError> {
    let position = if table == "notes" { "position" } else { "0" };
    let sql = format!("SELECT updated_at, {}, dirty FROM {} WHERE id = ?1", position, table);
    Ok(conn.query_row(&sql, params![id], |r| Ok(((r.get(0)?, r.get(1)?), r.get(2)?))).optional()?)
}

/// True when the pulled record may overwrite the local one (not dirty, or not newer than the server's).
fn server_wins(local: &Option<(Sent, bool)>, v: &Value, clobbered: &mut u64) -> bool {
    match local {
        Some(((updated, _), true)) => {
            let mine = updated.as_deref().and_then(parse_rfc3339).unwrap_or(0);
            let theirs = os(v, "updated_at").as_deref().and_then(parse_rfc3339).unwrap_or(0);
            if theirs >= mine {
                *clobbered += 1;
            }
            theirs >= mine
        }
        _ => true,
    }
}

impl Core {
    pub fn sync_now(&self) -> Result<SyncOutcome, CoreError> {
        let _one = SYNC.lock().unwrap_or_else(|e| e.into_inner());
        let http = self.linked()?;
        let mut push = PushSummary::default();
        self.upload_blobs(&http, &mut push)?;
        self.push_changes(&http, &mut push)?;
        let mut pull = PullSummary::default();
        self.pull_changes(&http, &mut pull)?;
        self.download_blobs(&http, &mut pull)?;
        meta_set(&self.conn(), "last_sync_at", Some(&now_rfc3339()))?;
        Ok(SyncOutcome { push, pull, status: self.sync_status()? })
    }

    fn upload_blobs(&self, http: &Http, push: &mut PushSummary) -> Result<(), CoreError> {
        let pending: Vec<(String, String)> = {
            let conn = self.conn();
            let mut st = conn.prepare(
                "SELECT id, sha256 FROM attachments WHERE uploaded = 0 AND upload_error IS NULL AND sha256 IS NOT NULL",
            )?;
            let rows = st.query_map([], |r| Ok((r.get(0)?, r.get(1)?)))?.collect::<Result<_, _>>()?;
            rows
        };
        for (id, sha) in pending {
            let outcome = match fs::read(self.blob_file(&sha)) {
                Err(e) => Err(format!("The file is missing on this device: {}", e)),
                Ok(bytes) => match http.put_bytes(&format!("/api/v1/blobs/{}", sha), &bytes) {
                    Ok(v) => Ok(s(&v, "url")),
                    Err(HttpError::Status(401, m)) | Err(HttpError::Transport(m)) => return Err(CoreError::Network(m)),
                    Err(HttpError::Status(_, m)) => Err(m),
                },
            };
            let conn = self.conn();
            match outcome {
                Ok(url) => {
                    conn.execute("UPDATE attachments SET uploaded = 1, url = ?1 WHERE id = ?2", params![url, id])?;
                    conn.execute("UPDATE notes SET dirty = 1 WHERE id = (SELECT note_id FROM attachments WHERE id = ?1)", params![id])?;
                    push.uploaded += 1;
                }
                Err(m) => {
                    conn.execute("UPDATE attachments SET upload_error = ?1 WHERE id = ?2", params![m, id])?;
                    push.upload_failed += 1;
                }
            }
        }
        Ok(())
    }

    fn push_changes(&self, http: &Http, push: &mut PushSummary) -> Result<(), CoreError> {
        let mut items: Vec<(&str, Value)> = Vec::new();
        let mut sent: HashMap<String, (Sent, String)> = HashMap::new();
        {
            let conn = self.conn();
            let mut st = conn.prepare("SELECT id, name, color, updated_at FROM labels WHERE dirty = 1")?;
            let labels: Vec<(String, String, String, Option<String>)> =
                st.query_map([], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?)))?.collect::<Result<_, _>>()?;
            for (id, name, color, updated_at) in labels {
                items.push(("labels", json!({"id": id, "name": name, "color": color, "updated_at": updated_at})));
                sent.insert(format!("label {}", id), ((updated_at, 0), format!("Label \"{}\"", name)));
            }
            let mut st = conn.prepare("SELECT id FROM notes WHERE dirty = 1 ORDER BY position")?;
            let ids: Vec<String> = st.query_map([], |r| r.get(0))?.collect::<Result<_, _>>()?;
            for id in ids {
                let note = note_by_id(&conn, &id)?;
                items.push(("notes", note_payload(&note)));
                sent.insert(format!("note {}", id), ((note.updated_at, note.position), format!("Note \"{}\"", note.display_title)));
            }
            let mut st = conn.prepare("SELECT kind, id, note_id FROM tombstones")?;
            let gone: Vec<(String, String, Option<String>)> =
                st.query_map([], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)))?.collect::<Result<_, _>>()?;
            for (kind, id, note_id) in gone {
                items.push(("deletions", json!({"kind": kind, "id": id, "note_id": note_id})));
            }
        }
        for batch in items.chunks(BATCH) {
            let mut body = json!({"labels": [], "notes": [], "deletions": []});
            for (key, item) in batch {
                body[*key].as_array_mut().map(|a| a.push(item.clone()));
            }
            push.batches += 1;
            push.sent += batch.len() as u64;
            let answer = match http.json("POST", "/api/v1/sync/push", Some(body)) {
                Ok(answer) => answer,
                Err(HttpError::Status(code, m)) if code != 401 => {
                    push.errors.push(m);
                    continue;
                }
                Err(e) => return Err(e.into()),
            };
            let conn = self.conn();
            for r in arr(&answer, "results") {
                let (kind, id, outcome) = (s(&r, "kind"), s(&r, "id"), s(&r, "outcome"));
                let pushed = sent.get(&format!("{} {}", kind, id));
                match outcome.as_str() {
                    "created" => push.created += 1,
                    "applied" => push.applied += 1,
                    "kept" => push.kept += 1,
                    "noop" => push.noop += 1,
                    _ => {
                        push.rejected += 1;
                        let what = pushed.map(|x| x.1.clone());
                        let what = what.unwrap_or_else(|| format!("Deleting a {}", kind));
                        push.errors.push(format!("{}: {}", what, os(&r, "message").unwrap_or_else(|| "refused".into())));
                    }
                }
                let table = match (pushed, kind.as_str()) {
                    (Some(_), "label") => "labels",
                    (Some(_), "note") => "notes",
                    _ => {
                        conn.execute("DELETE FROM tombstones WHERE kind = ?1 AND id = ?2", params![kind, id])?;
                        continue;
                    }
                };
                let unchanged = match (local_state(&conn, table, &id)?, pushed) {
                    (Some((now, _)), Some((then, _))) => &now == then,
                    _ => false,
                };
                if r["deleted"].as_bool().unwrap_or(false) {
                    delete_note(&conn, &id)?;
                } else if !unchanged {
                    continue; // edited again meanwhile: stays dirty for the next push
                } else if let Some(label) = r.get("label").filter(|l| l.is_object()) {
                    if let Some(old) = os(&r, "replaces").filter(|old| *old != s(label, "id")) {
                        // the server already has this label under another id: merge into it
                        upsert_label(&conn, label)?;
                        conn.execute(
                            "INSERT OR IGNORE INTO note_labels (note_id, label_id, via_tag) \
                             SELECT note_id, ?2, via_tag FROM note_labels WHERE label_id = ?1",
                            params![old, s(label, "id")],
                        )?;
                        conn.execute("DELETE FROM note_labels WHERE label_id = ?1", params![old])?;
                        conn.execute("DELETE FROM labels WHERE id = ?1", params![old])?;
                    } else {
                        upsert_label(&conn, label)?;
                    }
                } else if let Some(note) = r.get("note").filter(|n| n.is_object()) {
                    apply_note(&conn, note)?;
                } else {
                    conn.execute(&format!("UPDATE {} SET dirty = 0 WHERE id = ?1", table), params![id])?;
                }
            }
        }
        Ok(())
    }

    fn pull_changes(&self, http: &Http, pull: &mut PullSummary) -> Result<(), CoreError> {
        let mut cursor: i64 = meta_get(&self.conn(), "cursor")?.and_then(|c| c.parse().ok()).unwrap_or(0);
        loop {
            let page = http.json("GET", &format!("/api/v1/sync/pull?since={}&limit={}", cursor, PAGE), None)?;
            pull.pages += 1;
            let mut conn = self.conn();
            let tx = conn.transaction()?;
            for label in arr(&page, "labels") {
                if server_wins(&local_state(&tx, "labels", &s(&label, "id"))?, &label, &mut pull.clobbered_dirty) {
                    upsert_label(&tx, &label)?;
                    pull.labels_applied += 1;
                }
            }
            for note in arr(&page, "notes") {
                if server_wins(&local_state(&tx, "notes", &s(&note, "id"))?, &note, &mut pull.clobbered_dirty) {
                    apply_note(&tx, &note)?;
                    pull.notes_applied += 1;
                }
            }
            for t in arr(&page, "tombstones") {
                let id = s(&t, "id");
                if s(&t, "kind") == "note" {
                    pull.notes_deleted += delete_note(&tx, &id)? as u64;
                } else if s(&t, "kind") == "label" {
                    tx.execute("DELETE FROM note_labels WHERE label_id = ?1", params![id])?;
                    pull.labels_deleted += tx.execute("DELETE FROM labels WHERE id = ?1", params![id])? as u64;
                }
            }
            cursor = page["cursor"].as_i64().unwrap_or(cursor);
            meta_set(&tx, "cursor", Some(&cursor.to_string()))?;
            tx.commit()?;
            if !page["has_more"].as_bool().unwrap_or(false) {
                break;
            }
        }
        pull.cursor = cursor;
        Ok(())
    }

    /// Fetches the blobs of server attachments not yet on this device.
    fn download_blobs(&self, http: &Http, pull: &mut PullSummary) -> Result<(), CoreError> {
        let wanted: Vec<(String, String)> = {
            let conn = self.conn();
            let mut st = conn.prepare("SELECT DISTINCT sha256, url FROM attachments WHERE sha256 IS NOT NULL AND url != ''")?;
            let rows = st.query_map([], |r| Ok((r.get(0)?, r.get(1)?)))?.collect::<Result<_, _>>()?;
            rows
        };
        for (sha, url) in wanted {
            let path = self.blob_file(&sha);
            if path.is_file() {
                continue;
            }
            match http.bytes(&url) {
                Ok(bytes) if sha256_hex(&bytes) == sha => {
                    let tmp = path.with_extension("part");
                    fs::write(&tmp, &bytes)?;
                    fs::rename(&tmp, &path)?;
                    pull.blobs_downloaded += 1;
                }
                _ => pull.blobs_failed += 1,
            }
        }
        Ok(())
    }
}

#[cfg(test)]
mod tests {
    use super::*;
    use std::io::{BufRead, BufReader};
    use std::path::Path;
    use std::process::{Child, Command, Stdio};
    use crate::store::tests::Plain;

    /// The stand-in server on a free loopback port, stopped on drop.
    struct Server(Child, String);
    impl Drop for Server {
        fn drop(&mut self) {
            let _ = self.0.kill();
            let _ = self.0.wait();
        }
    }

    fn server(dir: &Path) -> Server {
        let script = concat!(env!("CARGO_MANIFEST_DIR"), "/../../../stubs/inkwell_server.py");
        fs::write(dir.join("app.apk"), b"APK!").unwrap();
        let mut child = Command::new("python3")
            .args([script, "0", dir.join("state").to_str().unwrap(), "--max-blob-bytes", "8"])
            .args(["--user", "a@x.test:pw:Ann", "--user", "b@x.test:pw:Bob", "--token", "b@x.test:BTOKEN"])
            .args(["--apk", &format!("{}:1.2.0:12", dir.join("app.apk").display())])
            .stdout(Stdio::piped())
            .spawn()
            .unwrap();
        let mut line = String::new();
        BufReader::new(child.stdout.take().unwrap()).read_line(&mut line).unwrap();
        Server(child, line.trim().trim_start_matches("listening on ").to_string())
    }

    #[test]
    fn sync_both_ways_and_share() {
        let dir = std::env::temp_dir().join(format!("inkwell-net-{}", uuid::Uuid::new_v4()));
        fs::create_dir_all(&dir).unwrap();
        let srv = server(&dir);
        let url = srv.1.clone();
        let a = Core::open(dir.join("a").to_str().unwrap(), Box::new(Plain)).unwrap();
        let b = Core::open(dir.join("b").to_str().unwrap(), Box::new(Plain)).unwrap();
        assert!(matches!(a.sync_now(), Err(CoreError::NotLinked(_))));
        let probe = a.probe(format!("{}/", url.trim_start_matches("http://"))).unwrap();
        assert_eq!((probe.base_url.as_str(), probe.compatibility), (url.as_str(), Compatibility::Ok));
        let wrong = a.link_with_password(url.clone(), "a@x.test".into(), "nope".into(), "phone".into());
        assert_eq!(wrong, Err(CoreError::Network("Wrong email or password".into())));
        a.link_with_password(url.clone(), "a@x.test".into(), "pw".into(), "phone".into()).unwrap();
        assert_eq!(b.link_with_token(url.clone(), "BTOKEN".into()).unwrap().display_name, "Bob");

        // A pushes a note (+ its #tag label) and two files, one over the server's limit
        let n = a.create_note(NoteDraft { body: "Trip http://example.com/x #travel".into(), items: None }).unwrap();
        a.add_attachment(n.id.clone(), "s.txt".into(), "text/plain".into(), b"small".to_vec()).unwrap();
        a.add_attachment(n.id.clone(), "b.txt".into(), "text/plain".into(), b"far too big".to_vec()).unwrap();
        let out = a.sync_now().unwrap();
        assert_eq!((out.push.created, out.push.uploaded, out.push.upload_failed), (2, 1, 1));
        assert!(!a.has_pending().unwrap() && out.status.last_sync_at.is_some());
        let note = a.get_note(n.id.clone()).unwrap();
        assert_eq!(note.previews[0].site_name.as_deref(), Some("example.com"));
        assert!(note.attachments[1].upload_error.as_deref().unwrap().contains("8 bytes"));

        // shared for viewing, B pulls it with its blob; B's edit is refused and undone
        let bob = a.share_directory().unwrap().members.into_iter().find(|m| m.email == "b@x.test").unwrap();
        a.share_note(n.id.clone(), ShareTarget::Member { id: bob.id.clone() }, "view".into()).unwrap();
        let out = b.sync_now().unwrap();
        assert_eq!((out.pull.notes_applied, out.pull.blobs_downloaded), (1, 1));
        let seen = b.get_note(n.id.clone()).unwrap();
        assert_eq!((seen.permission.as_str(), seen.shared_by.unwrap().display_name), ("view", "Ann".to_string()));
        b.update_note(n.id.clone(), vec![NoteEdit::Body("Bob was here".into())]).unwrap();
        assert_eq!(b.sync_now().unwrap().push.rejected, 1);
        assert_eq!(b.get_note(n.id.clone()).unwrap().body, n.body);

        // the same target again changes the grant; B's edit then reaches A
        let shares = a.share_note(n.id.clone(), ShareTarget::Member { id: bob.id }, "edit".into()).unwrap();
        assert_eq!((shares.len(), shares[0].permission.as_str()), (1, "edit"));
        b.sync_now().unwrap();
        b.update_note(n.id.clone(), vec![NoteEdit::Body("Bob was here".into())]).unwrap();
        assert_eq!(b.sync_now().unwrap().push.applied, 1);
        a.sync_now().unwrap();
        assert_eq!(a.get_note(n.id.clone()).unwrap().body, "Bob was here");

        // unshared: gone from B's store
        assert!(a.unshare_note(n.id.clone(), shares[0].id.clone()).unwrap().is_empty());
        assert_eq!(b.sync_now().unwrap().pull.notes_deleted, 1);

        assert_eq!(a.client_update(12).unwrap(), None);
        assert_eq!(a.client_update(3).unwrap().unwrap().version_code, 12);
        let apk = dir.join("update.apk");
        a.download_client_update(apk.to_str().unwrap().into()).unwrap();
        assert_eq!(fs::read(&apk).unwrap(), b"APK!");

        assert_eq!(a.unlink().unwrap(), RevokeOutcome::Revoked);
        assert_eq!(b.unlink().unwrap(), RevokeOutcome::Skipped);
        assert!(matches!(a.share_directory(), Err(CoreError::NotLinked(_))));
        let _ = fs::remove_dir_all(&dir);
    }
}
