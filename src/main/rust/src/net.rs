//! The client side of the server protocol (JSON over HTTP under `/api/v1`, documented at the
//! top of `stubs/inkwell_server.py`): probe, link, unlink, sharing and client updates.
//! `sync.rs` holds `sync_now`. Every call blocks; ffi.rs runs each on its own thread.

use std::fs;
use std::io::Read;
use std::sync::Mutex;
use std::time::Duration;

use rusqlite::params;
use serde_json::{json, Value};
use sha2::{Digest, Sha256};

use crate::store::{meta_get, meta_set, Core};
use crate::types::*;

/// The protocol version this client speaks (compared with the server's `api_version`
/// and `min_client_version`).
const CLIENT_API: i64 = 1;
/// The optional server features this client uses; a server without some is Degraded.
const FEATURES: [&str; 5] = ["sharing", "attachments", "previews", "client_updates", "revoke"];

static CLIENT_AGENT: Mutex<Option<String>> = Mutex::new(None);
/// The update the last `client_update` offered: (server url, sha256).
static OFFERED: Mutex<Option<(String, Option<String>)>> = Mutex::new(None);

/// Sets the User-Agent every request sends.
pub fn set_client_agent(agent: String) {
    *CLIENT_AGENT.lock().unwrap_or_else(|e| e.into_inner()) = Some(agent);
}

/// A failed request: an HTTP error status with the server's message, or no answer at all.
pub(crate) enum HttpError {
    Status(u16, String),
    Transport(String),
}

impl From<HttpError> for CoreError {
    fn from(e: HttpError) -> Self {
        match e {
            HttpError::Status(_, m) | HttpError::Transport(m) => CoreError::Network(m),
        }
    }
}

fn http_error(e: ureq::Error) -> HttpError {
    match e {
        ureq::Error::Status(code, resp) => {
            let answer = resp.into_json::<Value>().ok();
            let message = answer.as_ref().and_then(|v| v.get("error")).and_then(Value::as_str).map(str::to_string);
            HttpError::Status(code, message.unwrap_or_else(|| format!("The server answered with HTTP error {}", code)))
        }
        ureq::Error::Transport(t) => HttpError::Transport(format!("Cannot reach the server: {}", t)),
    }
}

fn unreadable<E: std::fmt::Display>(e: E) -> HttpError {
    HttpError::Transport(format!("The server sent an unreadable answer: {}", e))
}

/// Requests to one server, with the device token when linked.
pub(crate) struct Http {
    agent: ureq::Agent,
    pub(crate) base: String,
    token: Option<String>,
}

impl Http {
    pub(crate) fn new(base: &str, token: Option<String>) -> Result<Http, CoreError> {
        if !base.starts_with("http://") {
            return Err(CoreError::Network(
                "Only http:// server addresses can be used: this build has no TLS (https) support".to_string(),
            ));
        }
        let agent = CLIENT_AGENT.lock().unwrap_or_else(|e| e.into_inner()).clone();
        let agent = agent.unwrap_or_else(|| format!("inkwell-core/{}", env!("CARGO_PKG_VERSION")));
        let agent = ureq::AgentBuilder::new()
            .timeout_connect(Duration::from_secs(15))
            .timeout_read(Duration::from_secs(120))
            .timeout_write(Duration::from_secs(120))
            .user_agent(&agent)
            .build();
        Ok(Http { agent, base: base.to_string(), token })
    }

    fn request(&self, method: &str, path: &str) -> ureq::Request {
        let url = if path.starts_with("http://") { path.to_string() } else { format!("{}{}", self.base, path) };
        let req = self.agent.request(method, &url);
        match &self.token {
            Some(t) => req.set("Authorization", &format!("Bearer {}", t)),
            None => req,
        }
    }

    /// A JSON request (`path` from the server root, e.g. "/api/v1/me") and its JSON answer.
    pub(crate) fn json(&self, method: &str, path: &str, body: Option<Value>) -> Result<Value, HttpError> {
        let req = self.request(method, path);
        let resp = match body {
            Some(b) => req.send_json(b),
            None => req.call(),
        };
        resp.map_err(http_error)?.into_json::<Value>().map_err(unreadable)
    }

    pub(crate) fn put_bytes(&self, path: &str, bytes: &[u8]) -> Result<Value, HttpError> {
        let resp = self.request("PUT", path).set("Content-Type", "application/octet-stream").send_bytes(bytes);
        resp.map_err(http_error)?.into_json::<Value>().map_err(unreadable)
    }

    /// The whole body of a GET, or an error (a body cut short is an error).
    pub(crate) fn bytes(&self, path: &str) -> Result<Vec<u8>, HttpError> {
        let resp = self.request("GET", path).call().map_err(http_error)?;
        let mut out = Vec::new();
        resp.into_reader().read_to_end(&mut out).map_err(|e| HttpError::Transport(format!("The download broke off: {}", e)))?;
        Ok(out)
    }
}

/// `"host:port"` → `"http://host:port"`; no trailing slash.
pub(crate) fn normalize_url(url: &str) -> String {
    let url = url.trim();
    let url = if url.contains("://") { url.to_string() } else { format!("http://{}", url) };
    url.trim_end_matches('/').to_string()
}

/// A path segment with everything but unreserved characters percent-encoded.
pub(crate) fn seg(s: &str) -> String {
    s.bytes()
        .map(|b| match b {
            b'A'..=b'Z' | b'a'..=b'z' | b'0'..=b'9' | b'-' | b'_' | b'.' | b'~' => (b as char).to_string(),
            _ => format!("%{:02X}", b),
        })
        .collect()
}

pub(crate) fn s(v: &Value, key: &str) -> String {
    v.get(key).and_then(Value::as_str).unwrap_or_default().to_string()
}

pub(crate) fn os(v: &Value, key: &str) -> Option<String> {
    v.get(key).and_then(Value::as_str).map(str::to_string)
}

pub(crate) fn arr(v: &Value, key: &str) -> Vec<Value> {
    v.get(key).and_then(Value::as_array).cloned().unwrap_or_default()
}

pub(crate) fn sha256_hex(bytes: &[u8]) -> String {
    Sha256::digest(bytes).iter().map(|b| format!("{:02x}", b)).collect()
}

/// The client's own verdict on a server's instance metadata.
fn compatibility(info: &Value) -> Compatibility {
    let api = match info.get("api_version").and_then(Value::as_i64) {
        Some(api) => api,
        None => {
            return Compatibility::Incompatible {
                reason: "This address does not answer like an Inkwell server".to_string(),
                client_must_update: false,
            }
        }
    };
    if api < CLIENT_API {
        return Compatibility::Incompatible {
            reason: format!("This server is too old (protocol {}); the app needs protocol {}", api, CLIENT_API),
            client_must_update: false,
        };
    }
    if info.get("min_client_version").and_then(Value::as_i64).unwrap_or(0) > CLIENT_API {
        return Compatibility::Incompatible {
            reason: "This server needs a newer version of the app".to_string(),
            client_must_update: true,
        };
    }
    let offered = arr(info, "features");
    let unavailable: Vec<String> =
        FEATURES.iter().filter(|f| !offered.iter().any(|o| o.as_str() == Some(**f))).map(|f| f.to_string()).collect();
    if unavailable.is_empty() {
        Compatibility::Ok
    } else {
        Compatibility::Degraded { unavailable }
    }
}

fn identity(v: &Value) -> Result<Identity, CoreError> {
    let id = s(v, "id");
    if id.is_empty() {
        return Err(unreadable("no user").into());
    }
    Ok(Identity { id, email: s(v, "email"), display_name: s(v, "display_name") })
}

fn member(v: &Value) -> Member {
    Member { id: s(v, "id"), display_name: s(v, "display_name"), email: s(v, "email") }
}

fn group(v: &Value) -> ShareGroup {
    ShareGroup { id: s(v, "id"), name: s(v, "name"), member_count: v["member_count"].as_u64().unwrap_or(0) as u32 }
}

const LINK_KEYS: [&str; 7] =
    ["server_url", "link_kind", "cursor", "last_sync_at", "identity_id", "identity_email", "identity_name"];

impl Core {
    /// The server this store is linked to, or NotLinked.
    pub(crate) fn linked(&self) -> Result<Http, CoreError> {
        let url = meta_get(&self.conn(), "server_url")?;
        match (url, self.token()) {
            (Some(url), Some(token)) => Http::new(&url, Some(token)),
            _ => Err(CoreError::NotLinked("This device is not linked to a server".to_string())),
        }
    }

    pub fn probe(&self, url: String) -> Result<ProbeResult, CoreError> {
        let base = normalize_url(&url);
        let info = match Http::new(&base, None)?.json("GET", "/api/v1/instance", None) {
            Err(HttpError::Status(404, _)) => {
                return Err(CoreError::Network(format!("No Inkwell server answers at {}", base)))
            }
            other => other?,
        };
        Ok(ProbeResult {
            site_name: os(&info, "site_name"),
            version: os(&info, "version"),
            trash_retention_days: info.get("trash_retention_days").and_then(Value::as_u64).map(|d| d as u32),
            compatibility: compatibility(&info),
            base_url: base,
        })
    }

    pub fn link_with_password(
        &self,
        url: String,
        email: String,
        password: String,
        device_name: String,
    ) -> Result<Identity, CoreError> {
        let base = normalize_url(&url);
        let body = json!({"email": email.trim(), "password": password, "device_name": device_name});
        let answer = Http::new(&base, None)?.json("POST", "/api/v1/auth/login", Some(body))?;
        let token = os(&answer, "token").ok_or_else(|| CoreError::from(unreadable("no token")))?;
        let who = identity(&answer["user"])?;
        self.save_link(&base, &token, "password", &who)?;
        Ok(who)
    }

    pub fn link_with_token(&self, url: String, token: String) -> Result<Identity, CoreError> {
        let base = normalize_url(&url);
        let token = token.trim().to_string();
        let who = identity(&Http::new(&base, Some(token.clone()))?.json("GET", "/api/v1/me", None)?)?;
        self.save_link(&base, &token, "token", &who)?;
        Ok(who)
    }

    /// Keeps the link (token sealed) and queues everything of this user's for a full push and pull.
    fn save_link(&self, base: &str, token: &str, kind: &str, who: &Identity) -> Result<(), CoreError> {
        self.store_token(token)?;
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        for key in LINK_KEYS {
            meta_set(&tx, key, None)?;
        }
        meta_set(&tx, "server_url", Some(base))?;
        meta_set(&tx, "link_kind", Some(kind))?;
        meta_set(&tx, "identity_id", Some(&who.id))?;
        meta_set(&tx, "identity_email", Some(&who.email))?;
        meta_set(&tx, "identity_name", Some(&who.display_name))?;
        tx.execute("UPDATE notes SET dirty = 1 WHERE permission = 'owner'", [])?;
        tx.execute("UPDATE labels SET dirty = 1", [])?;
        let mut st = tx.prepare("SELECT id, sha256 FROM attachments WHERE sha256 IS NOT NULL")?;
        let rows: Vec<(String, String)> = st.query_map([], |r| Ok((r.get(0)?, r.get(1)?)))?.collect::<Result<_, _>>()?;
        drop(st);
        for (id, sha) in rows {
            if self.blob_file(&sha).is_file() {
                tx.execute("UPDATE attachments SET uploaded = 0, upload_error = NULL WHERE id = ?1", params![id])?;
            }
        }
        tx.commit()?;
        Ok(())
    }

    /// Revokes the device token where it can, then forgets the link in every case. A link made
    /// with an API token is Skipped: that token was made outside the app and may serve elsewhere.
    pub fn unlink(&self) -> Result<RevokeOutcome, CoreError> {
        let (url, kind) = {
            let conn = self.conn();
            (meta_get(&conn, "server_url")?, meta_get(&conn, "link_kind")?)
        };
        let outcome = match (url, self.token()) {
            (Some(url), Some(token)) if kind.as_deref() != Some("token") => {
                let revoke = Http::new(&url, Some(token))
                    .map_err(|e| HttpError::Transport(e.to_string()))
                    .and_then(|http| http.json("POST", "/api/v1/auth/revoke", Some(json!({}))));
                match revoke {
                    Ok(_) | Err(HttpError::Status(401, _)) => RevokeOutcome::Revoked,
                    Err(HttpError::Status(404, _)) | Err(HttpError::Status(405, _)) | Err(HttpError::Status(501, _)) => {
                        RevokeOutcome::Unsupported
                    }
                    Err(HttpError::Status(_, reason)) | Err(HttpError::Transport(reason)) => RevokeOutcome::Failed { reason },
                }
            }
            _ => RevokeOutcome::Skipped,
        };
        self.clear_token()?;
        let conn = self.conn();
        for key in LINK_KEYS {
            meta_set(&conn, key, None)?;
        }
        Ok(outcome)
    }

    pub fn share_directory(&self) -> Result<Directory, CoreError> {
        let v = self.linked()?.json("GET", "/api/v1/share/directory", None)?;
        Ok(Directory {
            members: arr(&v, "members").iter().map(member).collect(),
            groups: arr(&v, "groups").iter().map(group).collect(),
        })
    }

    pub fn note_shares(&self, note_id: String) -> Result<Vec<NoteShare>, CoreError> {
        let v = self.linked()?.json("GET", &format!("/api/v1/notes/{}/shares", seg(&note_id)), None)?;
        self.shares_of(&note_id, &v)
    }

    /// Adds a grant, or changes the permission of the target's existing grant.
    pub fn share_note(&self, note_id: String, target: ShareTarget, permission: String) -> Result<Vec<NoteShare>, CoreError> {
        let body = match target {
            ShareTarget::Member { id } => json!({"member_id": id, "permission": permission}),
            ShareTarget::Group { id } => json!({"group_id": id, "permission": permission}),
        };
        let v = self.linked()?.json("PUT", &format!("/api/v1/notes/{}/shares", seg(&note_id)), Some(body))?;
        self.shares_of(&note_id, &v)
    }

    pub fn unshare_note(&self, note_id: String, share_id: String) -> Result<Vec<NoteShare>, CoreError> {
        let path = format!("/api/v1/notes/{}/shares/{}", seg(&note_id), seg(&share_id));
        let v = self.linked()?.json("DELETE", &path, None)?;
        self.shares_of(&note_id, &v)
    }

    /// The grants of an answer; the note's `shared` flag follows them.
    fn shares_of(&self, note_id: &str, v: &Value) -> Result<Vec<NoteShare>, CoreError> {
        let shares: Vec<NoteShare> = arr(v, "shares")
            .iter()
            .map(|x| NoteShare {
                id: s(x, "id"),
                member: x.get("member").filter(|m| m.is_object()).map(member),
                group: x.get("group").filter(|g| g.is_object()).map(group),
                permission: s(x, "permission"),
            })
            .collect();
        self.conn().execute(
            "UPDATE notes SET shared = ?1 WHERE id = ?2 AND permission = 'owner'",
            params![!shares.is_empty(), note_id],
        )?;
        Ok(shares)
    }

    /// The client release the server offers above `installed_version_code`, or None.
    pub fn client_update(&self, installed_version_code: i64) -> Result<Option<ClientUpdate>, CoreError> {
        let http = self.linked()?;
        let path = format!("/api/v1/client/android/update?version_code={}", installed_version_code);
        let v = http.json("GET", &path, None)?;
        let offer = v.get("update").filter(|u| u.is_object());
        *OFFERED.lock().unwrap_or_else(|e| e.into_inner()) = offer.map(|u| (http.base.clone(), os(u, "sha256")));
        Ok(offer.map(|u| ClientUpdate {
            version: s(u, "version"),
            version_code: u["version_code"].as_i64().unwrap_or(0),
            size: u["size"].as_i64().unwrap_or(0),
        }))
    }

    /// Writes the offered APK to `dest_path` whole (checked against the offered sha256), or fails
    /// leaving no partial file there.
    pub fn download_client_update(&self, dest_path: String) -> Result<(), CoreError> {
        let http = self.linked()?;
        let bytes = http.bytes("/api/v1/client/android/apk")?;
        let offered = OFFERED.lock().unwrap_or_else(|e| e.into_inner()).clone();
        if let Some((base, Some(sha))) = offered {
            if base == http.base && sha256_hex(&bytes) != sha {
                return Err(CoreError::Network("The downloaded update is damaged (checksum mismatch)".to_string()));
            }
        }
        let tmp = format!("{}.part", dest_path);
        let written = fs::write(&tmp, &bytes).and_then(|_| fs::rename(&tmp, &dest_path));
        if let Err(e) = written {
            let _ = fs::remove_file(&tmp);
            return Err(CoreError::Store(format!("Cannot save the update: {}", e)));
        }
        Ok(())
    }
}
