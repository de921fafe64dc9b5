//! Big-endian serialization of RustBuffer contents, as the Kotlin FfiConverter*.kt files
//! read and write them.

use crate::types::*;

/// Reads values from the bytes of a RustBuffer.
pub struct Reader<'a> {
    buf: &'a [u8],
    pos: usize,
}

impl<'a> Reader<'a> {
    pub fn new(buf: &'a [u8]) -> Self {
        Reader { buf, pos: 0 }
    }

    fn take(&mut self, n: usize) -> Result<&'a [u8], String> {
        if self.buf.len() - self.pos < n {
            return Err("buffer too short".to_string());
        }
        let s = &self.buf[self.pos..self.pos + n];
        self.pos += n;
        Ok(s)
    }

    pub fn i8(&mut self) -> Result<i8, String> {
        Ok(self.take(1)?[0] as i8)
    }

    pub fn i32(&mut self) -> Result<i32, String> {
        let mut b = [0u8; 4];
        b.copy_from_slice(self.take(4)?);
        Ok(i32::from_be_bytes(b))
    }

    pub fn u32(&mut self) -> Result<u32, String> {
        Ok(self.i32()? as u32)
    }

    pub fn i64(&mut self) -> Result<i64, String> {
        let mut b = [0u8; 8];
        b.copy_from_slice(self.take(8)?);
        Ok(i64::from_be_bytes(b))
    }

    pub fn u64(&mut self) -> Result<u64, String> {
        Ok(self.i64()? as u64)
    }

    pub fn bool(&mut self) -> Result<bool, String> {
        Ok(self.i8()? != 0)
    }

    fn len(&mut self) -> Result<usize, String> {
        let n = self.i32()?;
        if n < 0 {
            return Err("negative length".to_string());
        }
        Ok(n as usize)
    }

    pub fn string(&mut self) -> Result<String, String> {
        let n = self.len()?;
        String::from_utf8(self.take(n)?.to_vec()).map_err(|e| e.to_string())
    }

    pub fn bytes(&mut self) -> Result<Vec<u8>, String> {
        let n = self.len()?;
        Ok(self.take(n)?.to_vec())
    }

    /// Every byte must have been read.
    pub fn finish(&self) -> Result<(), String> {
        if self.pos != self.buf.len() {
            return Err("junk remaining in buffer after lifting".to_string());
        }
        Ok(())
    }
}

/// Builds the bytes of a RustBuffer.
#[derive(Default)]
pub struct Writer {
    pub buf: Vec<u8>,
}

impl Writer {
    pub fn new() -> Self {
        Writer { buf: Vec::new() }
    }
    pub fn i8(&mut self, v: i8) {
        self.buf.push(v as u8);
    }
    pub fn i32(&mut self, v: i32) {
        self.buf.extend_from_slice(&v.to_be_bytes());
    }
    pub fn u32(&mut self, v: u32) {
        self.buf.extend_from_slice(&v.to_be_bytes());
    }
    pub fn i64(&mut self, v: i64) {
        self.buf.extend_from_slice(&v.to_be_bytes());
    }
    pub fn u64(&mut self, v: u64) {
        self.buf.extend_from_slice(&v.to_be_bytes());
    }
    pub fn bool(&mut self, v: bool) {
        self.i8(v as i8);
    }
    pub fn string(&mut self, v: &str) {
        self.i32(v.len() as i32);
        self.buf.extend_from_slice(v.as_bytes());
    }
    pub fn bytes(&mut self, v: &[u8]) {
        self.i32(v.len() as i32);
        self.buf.extend_from_slice(v);
    }
}

/// A type that travels inside a RustBuffer.
pub trait Codec: Sized {
    fn write(&self, w: &mut Writer);
    fn read(r: &mut Reader) -> Result<Self, String>;
}

/// Serializes one value into fresh bytes.
pub fn to_bytes<T: Codec>(v: &T) -> Vec<u8> {
    let mut w = Writer::new();
    v.write(&mut w);
    w.buf
}

/// Reads one value that must fill all of `buf`.
pub fn from_bytes<T: Codec>(buf: &[u8]) -> Result<T, String> {
    let mut r = Reader::new(buf);
    let v = T::read(&mut r)?;
    r.finish()?;
    Ok(v)
}

macro_rules! prim {
    ($t:ty, $m:ident) => {
        impl Codec for $t {
            fn write(&self, w: &mut Writer) {
                w.$m(*self)
            }
            fn read(r: &mut Reader) -> Result<Self, String> {
                r.$m()
            }
        }
    };
}
prim!(bool, bool);
prim!(i32, i32);
prim!(u32, u32);
prim!(i64, i64);
prim!(u64, u64);

impl Codec for String {
    fn write(&self, w: &mut Writer) {
        w.string(self)
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        r.string()
    }
}

impl<T: Codec> Codec for Option<T> {
    fn write(&self, w: &mut Writer) {
        match self {
            None => w.i8(0),
            Some(v) => {
                w.i8(1);
                v.write(w)
            }
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        match r.i8()? {
            0 => Ok(None),
            1 => Ok(Some(T::read(r)?)),
            t => Err(format!("unexpected option tag {}", t)),
        }
    }
}

impl<T: Codec> Codec for Vec<T> {
    fn write(&self, w: &mut Writer) {
        w.i32(self.len() as i32);
        for v in self {
            v.write(w)
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        let n = r.i32()?;
        if n < 0 {
            return Err("negative sequence length".to_string());
        }
        let mut v = Vec::with_capacity((n as usize).min(1024));
        for _ in 0..n {
            v.push(T::read(r)?);
        }
        Ok(v)
    }
}

/// Records: the fields in wire order.
macro_rules! record {
    ($t:ident { $($f:ident),* $(,)? }) => {
        impl Codec for $t {
            fn write(&self, w: &mut Writer) {
                $( self.$f.write(w); )*
            }
            fn read(r: &mut Reader) -> Result<Self, String> {
                Ok($t { $( $f: Codec::read(r)?, )* })
            }
        }
    };
}

record!(Attachment { id, url, filename, mime, size, sha256, upload_error });
record!(BodyItem { line, text, checked });
record!(BodyTag { line, start, end, name });
record!(ChecklistItem { id, text, checked, position });
record!(ClientUpdate { version, version_code, size });
record!(Directory { members, groups });
record!(Identity { id, email, display_name });
record!(Label { id, name, color, count, last_used });
record!(LinkPreview { id, url, title, description, image_url, site_name });
record!(Member { id, display_name, email });
record!(Note {
    id, display_title, body, position, pinned, archived, trashed, deleted_at, remind_at,
    recurrence, labels, items, attachments, previews, created_at, updated_at, permission,
    shared, shared_by,
});
record!(NoteDraft { body, items });
record!(NoteFacets { q, label, has_attachment, created_after, created_before, shared });
record!(NoteLabel { id, name, color, via_tag });
record!(NoteQuery { view, label_id, sort, facets });
record!(NoteShare { id, member, group, permission });
record!(ProbeResult { base_url, site_name, version, trash_retention_days, compatibility });
record!(PullSummary {
    pages, notes_applied, notes_deleted, labels_applied, labels_deleted, cursor,
    clobbered_dirty, blobs_downloaded, blobs_failed,
});
record!(PushSummary {
    batches, sent, created, applied, kept, noop, rejected, errors, uploaded, upload_failed,
});
record!(ShareGroup { id, name, member_count });
record!(SharedBy { id, display_name });
record!(SyncOutcome { push, pull, status });
record!(SyncStatus { linked, server_url, last_cursor, last_sync_at });

fn bad_variant(t: &str, i: i32) -> String {
    format!("invalid {} variant {}", t, i)
}

impl Codec for Compatibility {
    fn write(&self, w: &mut Writer) {
        match self {
            Compatibility::Ok => w.i32(1),
            Compatibility::Degraded { unavailable } => {
                w.i32(2);
                unavailable.write(w);
            }
            Compatibility::Incompatible { reason, client_must_update } => {
                w.i32(3);
                reason.write(w);
                client_must_update.write(w);
            }
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        Ok(match r.i32()? {
            1 => Compatibility::Ok,
            2 => Compatibility::Degraded { unavailable: Codec::read(r)? },
            3 => Compatibility::Incompatible { reason: r.string()?, client_must_update: r.bool()? },
            i => return Err(bad_variant("Compatibility", i)),
        })
    }
}

impl Codec for NoteEdit {
    fn write(&self, w: &mut Writer) {
        match self {
            NoteEdit::Body(v) => {
                w.i32(1);
                w.string(v)
            }
            NoteEdit::Pinned(v) => {
                w.i32(2);
                w.bool(*v)
            }
            NoteEdit::Archived(v) => {
                w.i32(3);
                w.bool(*v)
            }
            NoteEdit::RemindAt(v) => {
                w.i32(4);
                w.string(v)
            }
            NoteEdit::ClearRemindAt => w.i32(5),
            NoteEdit::Recurrence(v) => {
                w.i32(6);
                w.string(v)
            }
            NoteEdit::ClearRecurrence => w.i32(7),
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        Ok(match r.i32()? {
            1 => NoteEdit::Body(r.string()?),
            2 => NoteEdit::Pinned(r.bool()?),
            3 => NoteEdit::Archived(r.bool()?),
            4 => NoteEdit::RemindAt(r.string()?),
            5 => NoteEdit::ClearRemindAt,
            6 => NoteEdit::Recurrence(r.string()?),
            7 => NoteEdit::ClearRecurrence,
            i => return Err(bad_variant("NoteEdit", i)),
        })
    }
}

impl Codec for RevokeOutcome {
    fn write(&self, w: &mut Writer) {
        match self {
            RevokeOutcome::Revoked => w.i32(1),
            RevokeOutcome::Unsupported => w.i32(2),
            RevokeOutcome::Failed { reason } => {
                w.i32(3);
                w.string(reason)
            }
            RevokeOutcome::Skipped => w.i32(4),
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        Ok(match r.i32()? {
            1 => RevokeOutcome::Revoked,
            2 => RevokeOutcome::Unsupported,
            3 => RevokeOutcome::Failed { reason: r.string()? },
            4 => RevokeOutcome::Skipped,
            i => return Err(bad_variant("RevokeOutcome", i)),
        })
    }
}

impl Codec for ShareTarget {
    fn write(&self, w: &mut Writer) {
        match self {
            ShareTarget::Member { id } => {
                w.i32(1);
                w.string(id)
            }
            ShareTarget::Group { id } => {
                w.i32(2);
                w.string(id)
            }
        }
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        Ok(match r.i32()? {
            1 => ShareTarget::Member { id: r.string()? },
            2 => ShareTarget::Group { id: r.string()? },
            i => return Err(bad_variant("ShareTarget", i)),
        })
    }
}

/// Flat error: Rust writes the variant index and the message; Kotlin writes the index only.
impl Codec for CoreError {
    fn write(&self, w: &mut Writer) {
        w.i32(match self {
            CoreError::NotLinked(_) => 1,
            CoreError::Store(_) => 2,
            CoreError::Network(_) => 3,
        });
        w.string(&self.to_string());
    }
    fn read(r: &mut Reader) -> Result<Self, String> {
        let i = r.i32()?;
        let m = if r.pos < r.buf.len() { r.string()? } else { String::new() };
        Ok(match i {
            1 => CoreError::NotLinked(m),
            2 => CoreError::Store(m),
            3 => CoreError::Network(m),
            i => return Err(bad_variant("CoreError", i)),
        })
    }
}

#[cfg(test)]
mod tests {
    use super::*;

    #[test]
    fn note_round_trip() {
        let n = Note {
            id: "n1".into(),
            body: "héllo #tag".into(),
            position: -3,
            pinned: true,
            remind_at: Some("2026-01-01T00:00:00.000Z".into()),
            labels: vec![NoteLabel { id: "l".into(), name: "tag".into(), color: "red".into(), via_tag: true }],
            attachments: vec![Attachment { size: Some(7), ..Default::default() }],
            permission: "owner".into(),
            shared_by: Some(SharedBy { id: "u".into(), display_name: "U".into() }),
            ..Default::default()
        };
        let b = to_bytes(&n);
        assert_eq!(&b[0..6], &[0, 0, 0, 2, b'n', b'1']);
        assert_eq!(from_bytes::<Note>(&b).unwrap(), n);
        assert!(from_bytes::<Note>(&b[..b.len() - 1]).is_err());
    }

    #[test]
    fn enum_with_data() {
        let v = vec![NoteEdit::Body("x".into()), NoteEdit::ClearRemindAt, NoteEdit::Pinned(true)];
        let b = to_bytes(&v);
        assert_eq!(b, vec![0, 0, 0, 3, 0, 0, 0, 1, 0, 0, 0, 1, b'x', 0, 0, 0, 5, 0, 0, 0, 2, 1]);
        assert_eq!(from_bytes::<Vec<NoteEdit>>(&b).unwrap(), v);
        let f = RevokeOutcome::Failed { reason: "no".into() };
        assert_eq!(to_bytes(&f)[..4], [0, 0, 0, 3]);
        assert_eq!(from_bytes::<RevokeOutcome>(&to_bytes(&f)).unwrap(), f);
    }

    #[test]
    fn flat_error() {
        let b = to_bytes(&CoreError::Network("down".into()));
        assert_eq!(b, vec![0, 0, 0, 3, 0, 0, 0, 4, b'd', b'o', b'w', b'n']);
        assert_eq!(from_bytes::<CoreError>(&[0, 0, 0, 1]).unwrap(), CoreError::NotLinked(String::new()));
    }
}
