#!/usr/bin/env python3
"""Stand-in for the Inkwell sync and update server, which is not part of this app.

It does the server's real work for the app's native core (src/main/rust/src/net.rs, sync.rs):
accounts and per-device tokens, pushed notes/labels/deletions with last-writer-wins outcomes,
a paged change feed since an integer cursor, attachment blobs by sha256, sharing with users
and groups, link previews derived from the URLs in a note body (host only, nothing is
fetched), and the Android client update (APK) it offers. Python 3 standard library only;
it listens on 127.0.0.1 only and keeps its state in STATE_DIR (state.json + blobs/).

Run:
  python3 stubs/inkwell_server.py PORT STATE_DIR [--user EMAIL:PASSWORD:NAME]... [--token EMAIL:TOKEN]...
      [--group NAME:EMAIL,EMAIL...]... [--apk PATH:VERSION_NAME:VERSION_CODE] [--max-blob-bytes N]
      [--site-name NAME] [--trash-days N] [--min-client-version N] [--without FEATURE]...
PORT 0 picks a free port. Once ready it prints "listening on http://127.0.0.1:PORT".

Protocol: JSON over HTTP under /api/v1; errors are {"error": message} with a 4xx/5xx status;
all but /instance and /auth/login need "Authorization: Bearer TOKEN" (device or API token).
  GET    /instance                       site_name, version, api_version, min_client_version,
                                         trash_retention_days, features
  POST   /auth/login                     {email, password, device_name} -> {token, user}
  GET    /me                             {id, email, display_name}
  POST   /auth/revoke                    revokes the calling token
  POST   /sync/push                      {labels, notes, deletions} -> {results: [{kind, id, outcome,
                                         message?, note?, label?, replaces?, deleted?}]}
                                         outcome: created | applied | kept | noop | rejected
  GET    /sync/pull?since=N&limit=M      {notes, labels, tombstones, cursor, has_more}
  PUT    /blobs/SHA256 (raw bytes)       {sha256, url, size}; 413 over --max-blob-bytes
  GET    /blobs/SHA256                   the bytes
  GET    /share/directory                {members, groups}
  GET    /notes/ID/shares                {shares}
  PUT    /notes/ID/shares                {member_id | group_id, permission} -> {shares} (upsert)
  DELETE /notes/ID/shares/SHARE_ID       {shares}
  GET    /client/android/update?version_code=N   {update: {version, version_code, size, sha256} | null}
  GET    /client/android/apk             the APK bytes
"""

import argparse
import hashlib
import json
import os
import re
import secrets
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

API_VERSION = 1
FEATURES = ["sharing", "attachments", "previews", "client_updates", "revoke"]
NOTE_FIELDS = ["body", "position", "pinned", "archived", "trashed", "deleted_at", "remind_at",
               "recurrence", "created_at", "updated_at"]
URL_RE = re.compile(r"https?://[^\s<>\"')\]]+")


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def now():
    return datetime.now(timezone.utc).isoformat(timespec="milliseconds").replace("+00:00", "Z")


def ms(value):
    try:
        return datetime.fromisoformat(value.replace("Z", "+00:00")).timestamp()
    except (AttributeError, ValueError):
        return 0.0


def short_id(prefix, text):
    return prefix + hashlib.sha256(text.encode()).hexdigest()[:12]


def result(kind, item_id, outcome, message=None, **extra):
    out = {"kind": kind, "id": item_id, "outcome": outcome, **extra}
    if message:
        out["message"] = message
    return out


class State:
    def __init__(self, folder, args):
        self.args = args
        self.path = os.path.join(folder, "state.json")
        self.blob_dir = os.path.join(folder, "blobs")
        os.makedirs(self.blob_dir, exist_ok=True)
        self.lock = threading.Lock()
        saved = {}
        if os.path.exists(self.path):
            with open(self.path) as f:
                saved = json.load(f)
        empty = dict(seq=0, users={}, tokens={}, groups={}, notes={}, labels={}, shares={},
                     tombstones=[], deleted_notes=[], blobs={}, aliases={})
        self.d = {k: saved.get(k, v) for k, v in empty.items()}
        for spec in args.user:
            email, password, name = spec.split(":", 2)
            uid = short_id("u_", email.lower())
            self.d["users"][uid] = dict(id=uid, email=email, password=password, display_name=name)
        for spec in args.token:
            email, token = spec.split(":", 1)
            user = self.user_by_email(email)
            if user is None:
                sys.exit("--token for unknown user " + email)
            self.d["tokens"][token] = dict(id=short_id("t_", token), user=user["id"], kind="api", device=None)
        for spec in args.group:
            name, emails = spec.split(":", 1)
            members = [self.user_by_email(e)["id"] for e in emails.split(",") if self.user_by_email(e)]
            gid = short_id("g_", name)
            self.d["groups"][gid] = dict(id=gid, name=name, members=members)
        self.apk = None
        if args.apk:
            path, version, code = args.apk.rsplit(":", 2)
            with open(path, "rb") as f:
                data = f.read()
            self.apk = dict(path=path, version=version, version_code=int(code), size=len(data),
                            sha256=hashlib.sha256(data).hexdigest())
        self.save()

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w") as f:
            json.dump(self.d, f)
        os.replace(tmp, self.path)

    # ---- people ----

    def user_by_email(self, email):
        return next((u for u in self.d["users"].values() if u["email"].lower() == email.lower()), None)

    def user_json(self, uid):
        u = self.d["users"][uid]
        return dict(id=u["id"], email=u["email"], display_name=u["display_name"])

    def group_json(self, g):
        return dict(id=g["id"], name=g["name"], member_count=len(g["members"]))

    def permission(self, note, uid):
        if note["owner"] == uid:
            return "owner"
        groups = {g["id"] for g in self.d["groups"].values() if uid in g["members"]}
        best = None
        for s in self.d["shares"].values():
            if s["note"] == note["id"] and (s["member"] == uid or s["group"] in groups):
                best = "edit" if "edit" in (best, s["permission"]) else s["permission"]
        return best

    def viewers(self, note):
        return {uid for uid in self.d["users"] if self.permission(note, uid)}

    def bump(self, obj, by):
        self.d["seq"] += 1
        obj["seq"], obj["by"] = self.d["seq"], by

    def tombstone(self, users, kind, item_id, by):
        self.d["seq"] += 1
        for uid in users:
            self.d["tombstones"].append(dict(user=uid, kind=kind, id=item_id, seq=self.d["seq"], by=by))

    # ---- records as the client sees them ----

    def previews(self, note):
        out, seen = [], set()
        for url in URL_RE.findall(note["body"] or ""):
            if url in seen or url in note["dismissed"]:
                continue
            seen.add(url)
            host = urlparse(url).hostname or url
            out.append(dict(id=short_id("p_", note["id"] + url), url=url, title=host, description=None,
                            image_url=None, site_name=host))
        return out

    def label_json(self, label):
        return dict(id=label["id"], name=label["name"], color=label["color"], updated_at=label["updated_at"])

    def note_json(self, note, uid, perm):
        out = {k: note[k] for k in NOTE_FIELDS}
        out["id"] = note["id"]
        out["labels"] = []
        if perm == "owner":
            for link in note["labels"]:
                label = self.d["labels"].get(link["id"])
                if label:
                    out["labels"].append(dict(id=label["id"], name=label["name"], color=label["color"],
                                              via_tag=link["via_tag"]))
        out["attachments"] = [dict(a, url="/api/v1/blobs/" + a["sha256"]) for a in note["attachments"]]
        out["previews"] = self.previews(note)
        out["permission"] = perm
        out["shared"] = perm != "owner" or any(s["note"] == note["id"] for s in self.d["shares"].values())
        out["shared_by"] = None if perm == "owner" else dict(
            id=note["owner"], display_name=self.d["users"][note["owner"]]["display_name"])
        return out

    # ---- push ----

    def push(self, uid, tok, body):
        alias, results = self.d["aliases"], []
        for label in body.get("labels") or []:
            results.append(self.push_label(uid, tok, label, alias))
        for gone in body.get("deletions") or []:
            results.append(self.push_deletion(uid, tok, gone))
        for note in body.get("notes") or []:
            results.append(self.push_note(uid, tok, note, alias))
        return {"results": results}

    def push_label(self, uid, tok, item, alias):
        lid, name = item.get("id"), (item.get("name") or "").strip()
        if not lid or not name:
            return result("label", lid, "rejected", "A label needs an id and a name")
        color = item.get("color") or "default"
        cur = self.d["labels"].get(lid)
        if cur is None:
            same = next((l for l in self.d["labels"].values()
                         if l["owner"] == uid and l["name"].lower() == name.lower()), None)
            if same:
                alias[lid] = same["id"]
                return result("label", lid, "kept", label=self.label_json(same), replaces=lid)
            cur = dict(id=lid, owner=uid, name=name, color=color, updated_at=item.get("updated_at") or now())
            self.d["labels"][lid] = cur
            self.bump(cur, tok)
            return result("label", lid, "created", label=self.label_json(cur))
        if cur["owner"] != uid:
            return result("label", lid, "rejected", "This label belongs to someone else")
        if (cur["name"], cur["color"]) == (name, color):
            return result("label", lid, "noop", label=self.label_json(cur))
        if ms(cur["updated_at"]) > ms(item.get("updated_at")):
            return result("label", lid, "kept", label=self.label_json(cur))
        cur.update(name=name, color=color, updated_at=item.get("updated_at") or now())
        self.bump(cur, tok)
        return result("label", lid, "applied", label=self.label_json(cur))

    def push_note(self, uid, tok, item, alias):
        nid = item.get("id")
        if not nid:
            return result("note", nid, "rejected", "A note needs an id")
        if nid in self.d["deleted_notes"]:
            return result("note", nid, "rejected", "This note was deleted", deleted=True)
        fields = {k: item.get(k) for k in NOTE_FIELDS}
        fields["body"] = fields["body"] or ""
        fields["position"] = int(fields["position"] or 0)
        for k in ("pinned", "archived", "trashed"):
            fields[k] = bool(fields[k])
        links = [dict(id=alias.get(l["id"], l["id"]), via_tag=bool(l.get("via_tag")))
                 for l in item.get("labels") or [] if alias.get(l["id"], l["id"]) in self.d["labels"]]
        atts = [dict(id=a["id"], filename=a.get("filename"), mime=a.get("mime") or "application/octet-stream",
                     size=a.get("size"), sha256=a["sha256"])
                for a in item.get("attachments") or [] if a.get("sha256") in self.d["blobs"]]
        cur = self.d["notes"].get(nid)
        if cur is None:
            cur = dict(id=nid, owner=uid, labels=links, attachments=atts, dismissed=[], **fields)
            self.d["notes"][nid] = cur
            self.bump(cur, tok)
            return result("note", nid, "created", note=self.note_json(cur, uid, "owner"))
        perm = self.permission(cur, uid)
        if perm is None:
            return result("note", nid, "rejected", "This note is not shared with you")
        if perm == "view":
            return result("note", nid, "rejected", "You can only view this note",
                          note=self.note_json(cur, uid, perm))
        if ms(cur["updated_at"]) > ms(fields["updated_at"]):
            return result("note", nid, "kept", note=self.note_json(cur, uid, perm))
        changed = any(cur[k] != fields[k] for k in NOTE_FIELDS if k != "updated_at") \
            or cur["attachments"] != atts or (perm == "owner" and cur["labels"] != links)
        if not changed:
            return result("note", nid, "noop", note=self.note_json(cur, uid, perm))
        cur.update(fields, attachments=atts)
        if perm == "owner":
            cur["labels"] = links
        self.bump(cur, tok)
        return result("note", nid, "applied", note=self.note_json(cur, uid, perm))

    def push_deletion(self, uid, tok, item):
        kind, item_id = item.get("kind"), item.get("id")
        if kind == "label":
            cur = self.d["labels"].get(item_id)
            if cur is None:
                return result(kind, item_id, "noop")
            if cur["owner"] != uid:
                return result(kind, item_id, "rejected", "This label belongs to someone else")
            del self.d["labels"][item_id]
            for note in self.d["notes"].values():
                note["labels"] = [l for l in note["labels"] if l["id"] != item_id]
            self.tombstone([uid], "label", item_id, tok)
            return result(kind, item_id, "applied")
        note = self.d["notes"].get(item_id if kind == "note" else item.get("note_id"))
        if note is None:
            return result(kind, item_id, "noop")
        perm = self.permission(note, uid)
        if kind == "note":
            if perm != "owner":
                return result(kind, item_id, "rejected", "Only the owner can delete this note")
            viewers = self.viewers(note)
            del self.d["notes"][item_id]
            self.d["shares"] = {k: s for k, s in self.d["shares"].items() if s["note"] != item_id}
            self.d["deleted_notes"].append(item_id)
            self.tombstone(viewers, "note", item_id, tok)
            return result(kind, item_id, "applied")
        if perm not in ("owner", "edit"):
            return result(kind, item_id, "rejected", "You can only view this note")
        if kind == "attachment":
            kept = [a for a in note["attachments"] if a["id"] != item_id]
            if len(kept) == len(note["attachments"]):
                return result(kind, item_id, "noop")
            note["attachments"] = kept
        elif kind == "preview":
            url = next((p["url"] for p in self.previews(note) if p["id"] == item_id), None)
            if url is None:
                return result(kind, item_id, "noop")
            note["dismissed"].append(url)
        else:
            return result(kind, item_id, "rejected", "Unknown kind of deletion: %s" % kind)
        self.bump(note, tok)
        return result(kind, item_id, "applied")

    # ---- pull ----

    def pull(self, uid, tok, since, limit):
        items = []
        for note in self.d["notes"].values():
            if note["seq"] > since and note["by"] != tok:
                perm = self.permission(note, uid)
                if perm:
                    items.append((note["seq"], "notes", self.note_json(note, uid, perm)))
        for label in self.d["labels"].values():
            if label["seq"] > since and label["by"] != tok and label["owner"] == uid:
                items.append((label["seq"], "labels", self.label_json(label)))
        for t in self.d["tombstones"]:
            if t["seq"] > since and t["by"] != tok and t["user"] == uid and not (
                    t["kind"] == "note" and t["id"] in self.d["notes"]
                    and self.permission(self.d["notes"][t["id"]], uid)):
                items.append((t["seq"], "tombstones", dict(kind=t["kind"], id=t["id"])))
        items.sort(key=lambda i: i[0])
        page, has_more = items[:limit], len(items) > limit
        out = dict(notes=[], labels=[], tombstones=[], has_more=has_more,
                   cursor=page[-1][0] if has_more else max(since, self.d["seq"]))
        for _, key, value in page:
            out[key].append(value)
        return out

    # ---- sharing ----

    def owned_note(self, uid, nid):
        note = self.d["notes"].get(nid)
        if note is None:
            raise ApiError(404, "This note is not on the server yet; sync it first")
        if note["owner"] != uid:
            raise ApiError(403, "Only the owner can share this note")
        return note

    def shares(self, nid):
        out = []
        for s in self.d["shares"].values():
            if s["note"] == nid:
                out.append(dict(id=s["id"], permission=s["permission"],
                                member=self.user_json(s["member"]) if s["member"] else None,
                                group=self.group_json(self.d["groups"][s["group"]]) if s["group"] else None))
        return {"shares": out}

    def share(self, uid, nid, body):
        note = self.owned_note(uid, nid)
        member, group, permission = body.get("member_id"), body.get("group_id"), body.get("permission")
        if permission not in ("view", "edit"):
            raise ApiError(400, "Permission must be view or edit")
        if member and member not in self.d["users"] or group and group not in self.d["groups"]:
            raise ApiError(404, "No such person or group")
        if not member and not group or member == uid:
            raise ApiError(400, "Choose someone else to share with")
        cur = next((s for s in self.d["shares"].values() if s["note"] == nid and s["member"] == member
                    and s["group"] == group), None)
        if cur is None:
            sid = "s_" + secrets.token_hex(6)
            self.d["shares"][sid] = dict(id=sid, note=nid, member=member, group=group, permission=permission)
        else:
            cur["permission"] = permission
        self.bump(note, None)
        return self.shares(nid)

    def unshare(self, uid, nid, sid):
        note = self.owned_note(uid, nid)
        if self.d["shares"].get(sid, {}).get("note") != nid:
            raise ApiError(404, "No such share")
        before = self.viewers(note)
        del self.d["shares"][sid]
        self.tombstone(before - self.viewers(note), "note", nid, None)
        self.bump(note, None)
        return self.shares(nid)

    # ---- blobs ----

    def put_blob(self, uid, sha, data):
        limit = self.args.max_blob_bytes
        if limit and len(data) > limit:
            raise ApiError(413, "The file is larger than this server accepts (%d bytes at most)" % limit)
        if hashlib.sha256(data).hexdigest() != sha:
            raise ApiError(400, "The file does not match its checksum")
        with open(os.path.join(self.blob_dir, sha), "wb") as f:
            f.write(data)
        self.d["blobs"].setdefault(sha, dict(owner=uid, size=len(data)))
        return dict(sha256=sha, url="/api/v1/blobs/" + sha, size=len(data))

    def get_blob(self, uid, sha):
        blob = self.d["blobs"].get(sha)
        visible = blob and (blob["owner"] == uid or any(
            a["sha256"] == sha and self.permission(n, uid)
            for n in self.d["notes"].values() for a in n["attachments"]))
        if not visible:
            raise ApiError(404, "No such file")
        with open(os.path.join(self.blob_dir, sha), "rb") as f:
            return f.read()

    # ---- requests ----

    def handle(self, method, path, query, headers, body):
        parts = path.strip("/").split("/")
        if parts[:2] != ["api", "v1"]:
            raise ApiError(404, "Not found")
        parts = parts[2:] or [""]
        if (method, parts) == ("GET", ["instance"]):
            features = [f for f in FEATURES if f not in self.args.without]
            return dict(site_name=self.args.site_name, version="1.0.0-stand-in", api_version=API_VERSION,
                        min_client_version=self.args.min_client_version,
                        trash_retention_days=self.args.trash_days, features=features)
        if (method, parts) == ("POST", ["auth", "login"]):
            data = json.loads(body or b"{}")
            user = self.user_by_email(data.get("email") or "")
            if user is None or user["password"] != data.get("password"):
                raise ApiError(401, "Wrong email or password")
            token = secrets.token_urlsafe(24)
            self.d["tokens"][token] = dict(id=short_id("t_", token), user=user["id"], kind="device",
                                           device=data.get("device_name"))
            return dict(token=token, user=self.user_json(user["id"]))
        auth = headers.get("Authorization") or ""
        token = self.d["tokens"].get(auth[7:]) if auth.startswith("Bearer ") else None
        if token is None:
            raise ApiError(401, "Invalid or revoked token" if auth else "Sign in first")
        uid, tok = token["user"], token["id"]
        data = json.loads(body) if body and parts[0] not in ("blobs",) else {}
        if (method, parts) == ("GET", ["me"]):
            return self.user_json(uid)
        if (method, parts) == ("POST", ["auth", "revoke"]):
            del self.d["tokens"][auth[7:]]
            return dict(revoked=True)
        if (method, parts) == ("POST", ["sync", "push"]):
            return self.push(uid, tok, data)
        if (method, parts) == ("GET", ["sync", "pull"]):
            since = int(query.get("since", ["0"])[0])
            limit = max(1, min(500, int(query.get("limit", ["100"])[0])))
            return self.pull(uid, tok, since, limit)
        if parts[0] == "blobs" and len(parts) == 2 and method in ("PUT", "GET"):
            if method == "PUT":
                return self.put_blob(uid, parts[1], body)
            return self.get_blob(uid, parts[1])
        if (method, parts) == ("GET", ["share", "directory"]):
            members = [self.user_json(u) for u in self.d["users"] if u != uid]
            groups = [self.group_json(g) for g in self.d["groups"].values()]
            return dict(members=sorted(members, key=lambda m: m["display_name"].lower()), groups=groups)
        if parts[0] == "notes" and len(parts) >= 3 and parts[2] == "shares":
            if method == "GET" and len(parts) == 3:
                self.owned_note(uid, parts[1])
                return self.shares(parts[1])
            if method == "PUT" and len(parts) == 3:
                return self.share(uid, parts[1], data)
            if method == "DELETE" and len(parts) == 4:
                return self.unshare(uid, parts[1], parts[3])
        if (method, parts) == ("GET", ["client", "android", "update"]):
            code = int(query.get("version_code", ["0"])[0])
            offer = self.apk if self.apk and self.apk["version_code"] > code else None
            return {"update": offer and {k: offer[k] for k in ("version", "version_code", "size", "sha256")}}
        if (method, parts) == ("GET", ["client", "android", "apk"]):
            if not self.apk:
                raise ApiError(404, "No client update is offered")
            with open(self.apk["path"], "rb") as f:
                return f.read()
        raise ApiError(404, "Not found")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if STATE.args.verbose:
            super().log_message(fmt, *args)

    def route(self, method):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        url = urlparse(self.path)
        try:
            with STATE.lock:
                out = STATE.handle(method, url.path, parse_qs(url.query), self.headers, body)
                if method != "GET":
                    STATE.save()
            status = 200
        except ApiError as e:
            status, out = e.status, {"error": e.message}
        except (ValueError, KeyError, TypeError, IndexError, AttributeError) as e:
            status, out = 400, {"error": "Bad request: %s" % e}
        except OSError as e:
            status, out = 500, {"error": "Server error: %s" % e}
        if isinstance(out, bytes):
            data, kind = out, "application/octet-stream"
        else:
            data, kind = json.dumps(out).encode(), "application/json"
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_DELETE(self):
        self.route("DELETE")


def main():
    p = argparse.ArgumentParser(description="Stand-in Inkwell sync/update server (loopback only)")
    p.add_argument("port", type=int)
    p.add_argument("state_dir")
    p.add_argument("--user", action="append", default=[], help="EMAIL:PASSWORD:DISPLAY NAME")
    p.add_argument("--token", action="append", default=[], help="EMAIL:API_TOKEN")
    p.add_argument("--group", action="append", default=[], help="NAME:EMAIL,EMAIL")
    p.add_argument("--apk", help="PATH:VERSION_NAME:VERSION_CODE")
    p.add_argument("--max-blob-bytes", type=int, default=0, help="refuse larger attachments (0: no limit)")
    p.add_argument("--site-name", default="Inkwell stand-in")
    p.add_argument("--trash-days", type=int, default=30)
    p.add_argument("--min-client-version", type=int, default=1, help="lowest client API version served")
    p.add_argument("--without", action="append", default=[], help="leave out an optional feature")
    p.add_argument("--verbose", action="store_true")
    args = p.parse_args()
    global STATE
    STATE = State(args.state_dir, args)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
