//! The C ABI the Kotlin binding (JNA) binds: RustBuffer, call status, the Inkwell object,
//! the TokenSeal callback interface, futures of the async methods and the top-level functions.

use std::any::Any;
use std::mem::ManuallyDrop;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::ptr;
use std::sync::atomic::{AtomicPtr, Ordering};
use std::sync::{Arc, Mutex};
use std::thread;

use crate::codec::{from_bytes, to_bytes, Codec, Reader};
use crate::store::Core;
use crate::types::*;

// ---------------------------------------------------------------------------------------------
// RustBuffer and RustCallStatus

#[repr(C)]
pub struct RustBuffer {
    pub capacity: u64,
    pub len: u64,
    pub data: *mut u8,
}

impl RustBuffer {
    /// A buffer that owns `v`; its data pointer is never null (Kotlin requires that).
    pub fn from_vec(v: Vec<u8>) -> RustBuffer {
        let mut v = v;
        if v.capacity() == 0 {
            v.reserve(1);
        }
        let mut v = ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }

    pub fn null() -> RustBuffer {
        RustBuffer { capacity: 0, len: 0, data: ptr::null_mut() }
    }

    /// Takes back ownership of the bytes.
    pub fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

#[repr(C)]
pub struct ForeignBytes {
    pub len: i32,
    pub data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    pub code: i8,
    pub error_buf: RustBuffer,
}

impl Default for RustCallStatus {
    fn default() -> Self {
        RustCallStatus { code: 0, error_buf: RustBuffer::null() }
    }
}

const CALL_ERROR: i8 = 1;
const CALL_UNEXPECTED: i8 = 2;
const POLL_READY: i8 = 0;

/// Why a call failed: a declared CoreError (status 1) or anything else (status 2).
pub enum CallError {
    Core(CoreError),
    Unexpected(String),
}

impl From<CoreError> for CallError {
    fn from(e: CoreError) -> Self {
        CallError::Core(e)
    }
}

fn panic_message(p: Box<dyn Any + Send>) -> String {
    if let Some(s) = p.downcast_ref::<&str>() {
        s.to_string()
    } else if let Some(s) = p.downcast_ref::<String>() {
        s.clone()
    } else {
        "Rust panic".to_string()
    }
}

fn set_status(status: *mut RustCallStatus, e: CallError) {
    if status.is_null() {
        return;
    }
    let (code, buf) = match e {
        CallError::Core(e) => (CALL_ERROR, to_bytes(&e)),
        CallError::Unexpected(m) => (CALL_UNEXPECTED, m.into_bytes()),
    };
    unsafe {
        (*status).code = code;
        (*status).error_buf = RustBuffer::from_vec(buf);
    }
}

/// Runs `f` behind catch_unwind and reports its failure through `status`.
fn rust_call<T, F>(status: *mut RustCallStatus, default: T, f: F) -> T
where
    F: FnOnce() -> Result<T, CallError>,
{
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(v)) => v,
        Ok(Err(e)) => {
            set_status(status, e);
            default
        }
        Err(p) => {
            set_status(status, CallError::Unexpected(panic_message(p)));
            default
        }
    }
}

fn lift_string(buf: RustBuffer) -> Result<String, CallError> {
    String::from_utf8(buf.into_vec()).map_err(|e| CallError::Unexpected(e.to_string()))
}

fn lift<T: Codec>(buf: RustBuffer) -> Result<T, CallError> {
    from_bytes(&buf.into_vec()).map_err(CallError::Unexpected)
}

fn lift_bytes(buf: RustBuffer) -> Result<Vec<u8>, CallError> {
    let v = buf.into_vec();
    let mut r = Reader::new(&v);
    let b = r.bytes().map_err(CallError::Unexpected)?;
    r.finish().map_err(CallError::Unexpected)?;
    Ok(b)
}

fn lower<T: Codec>(v: &T) -> RustBuffer {
    RustBuffer::from_vec(to_bytes(v))
}

fn lower_string(s: String) -> RustBuffer {
    RustBuffer::from_vec(s.into_bytes())
}

// ---------------------------------------------------------------------------------------------
// Library-level functions

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_uniffi_contract_version() -> u32 {
    30
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rustbuffer_alloc(size: u64, status: *mut RustCallStatus) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || Ok(RustBuffer::from_vec(vec![0u8; size as usize])))
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rustbuffer_free(buf: RustBuffer, status: *mut RustCallStatus) {
    rust_call(status, (), || {
        drop(buf.into_vec());
        Ok(())
    })
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rustbuffer_from_bytes(bytes: ForeignBytes, status: *mut RustCallStatus) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || {
        if bytes.data.is_null() || bytes.len <= 0 {
            return Ok(RustBuffer::from_vec(Vec::new()));
        }
        let s = unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) };
        Ok(RustBuffer::from_vec(s.to_vec()))
    })
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rustbuffer_reserve(buf: RustBuffer, additional: u64, status: *mut RustCallStatus) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || {
        let mut v = buf.into_vec();
        v.reserve(additional as usize);
        Ok(RustBuffer::from_vec(v))
    })
}

// ---------------------------------------------------------------------------------------------
// TokenSeal: foreign (Kotlin) implementations through the vtable, odd handles

pub type ContinuationCallback = extern "C" fn(data: u64, poll_result: i8);

#[repr(C)]
pub struct TokenSealVTable {
    pub uniffi_free: extern "C" fn(handle: u64),
    pub uniffi_clone: extern "C" fn(handle: u64) -> u64,
    pub seal_token: extern "C" fn(handle: u64, token: RustBuffer, out: *mut RustBuffer, status: *mut RustCallStatus),
    pub open_token: extern "C" fn(handle: u64, sealed: RustBuffer, out: *mut RustBuffer, status: *mut RustCallStatus),
}

static TOKENSEAL_VTABLE: AtomicPtr<TokenSealVTable> = AtomicPtr::new(ptr::null_mut());

fn vtable() -> &'static TokenSealVTable {
    let p = TOKENSEAL_VTABLE.load(Ordering::Acquire);
    if p.is_null() {
        panic!("TokenSeal callback vtable not initialized");
    }
    unsafe { &*p }
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_init_callback_vtable_tokenseal(vtable: *const TokenSealVTable) {
    TOKENSEAL_VTABLE.store(vtable as *mut TokenSealVTable, Ordering::Release);
}

/// A Kotlin TokenSeal, owning one foreign handle.
struct ForeignSeal {
    handle: u64,
}

impl ForeignSeal {
    fn call(
        &self,
        method: extern "C" fn(u64, RustBuffer, *mut RustBuffer, *mut RustCallStatus),
        arg: String,
    ) -> Option<String> {
        let mut out = RustBuffer::null();
        let mut status = RustCallStatus::default();
        method(self.handle, lower_string(arg), &mut out, &mut status);
        if status.code != 0 {
            drop(status.error_buf.into_vec());
            drop(out.into_vec());
            return None;
        }
        from_bytes::<Option<String>>(&out.into_vec()).unwrap_or(None)
    }
}

impl Seal for ForeignSeal {
    fn seal_token(&self, token: String) -> Option<String> {
        self.call(vtable().seal_token, token)
    }
    fn open_token(&self, sealed: String) -> Option<String> {
        self.call(vtable().open_token, sealed)
    }
}

impl Drop for ForeignSeal {
    fn drop(&mut self) {
        (vtable().uniffi_free)(self.handle)
    }
}

/// A Rust-side TokenSeal object (even handle = `Arc<SealObj>` pointer).
pub struct SealObj(pub Box<dyn Seal>);

struct RustSeal(Arc<SealObj>);

impl Seal for RustSeal {
    fn seal_token(&self, token: String) -> Option<String> {
        self.0 .0.seal_token(token)
    }
    fn open_token(&self, sealed: String) -> Option<String> {
        self.0 .0.open_token(sealed)
    }
}

/// Takes ownership of one TokenSeal handle.
fn lift_seal(handle: u64) -> Result<Box<dyn Seal>, CallError> {
    if handle == 0 {
        return Err(CallError::Unexpected("null TokenSeal handle".to_string()));
    }
    if handle & 1 == 1 {
        Ok(Box::new(ForeignSeal { handle }))
    } else {
        Ok(Box::new(RustSeal(unsafe { Arc::from_raw(handle as *const SealObj) })))
    }
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_clone_tokenseal(handle: u64, status: *mut RustCallStatus) -> u64 {
    rust_call(status, 0, || {
        if handle & 1 == 1 {
            Ok((vtable().uniffi_clone)(handle))
        } else {
            unsafe { Arc::increment_strong_count(handle as *const SealObj) };
            Ok(handle)
        }
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_free_tokenseal(handle: u64, status: *mut RustCallStatus) {
    rust_call(status, (), || {
        drop(lift_seal(handle)?);
        Ok(())
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_tokenseal_seal_token(
    handle: u64,
    token: RustBuffer,
    status: *mut RustCallStatus,
) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || {
        let seal = lift_seal(handle)?;
        Ok(lower(&seal.seal_token(lift_string(token)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_tokenseal_open_token(
    handle: u64,
    sealed: RustBuffer,
    status: *mut RustCallStatus,
) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || {
        let seal = lift_seal(handle)?;
        Ok(lower(&seal.open_token(lift_string(sealed)?)))
    })
}

// ---------------------------------------------------------------------------------------------
// Futures: each async method runs its blocking Core method on its own thread.

type Outcome = Result<Vec<u8>, CallError>;

struct FutureState {
    result: Option<Outcome>,
    waker: Option<(ContinuationCallback, u64)>,
    cancelled: bool,
}

pub struct RustFuture {
    state: Mutex<FutureState>,
}

impl RustFuture {
    fn finish(&self, outcome: Outcome) {
        let waker = {
            let mut s = self.state.lock().unwrap_or_else(|e| e.into_inner());
            s.result = Some(outcome);
            s.waker.take()
        };
        if let Some((cb, data)) = waker {
            cb(data, POLL_READY);
        }
    }
}

/// `prep` lifts the arguments on the caller's thread and returns the job for the worker thread.
fn async_call<P, J>(prep: P) -> u64
where
    P: FnOnce() -> Result<J, CallError>,
    J: FnOnce() -> Outcome + Send + 'static,
{
    let fut = Arc::new(RustFuture {
        state: Mutex::new(FutureState { result: None, waker: None, cancelled: false }),
    });
    match catch_unwind(AssertUnwindSafe(prep)) {
        Ok(Ok(job)) => {
            let worker = fut.clone();
            let spawned = thread::Builder::new().name("inkwell-call".to_string()).spawn(move || {
                let outcome = catch_unwind(AssertUnwindSafe(job))
                    .unwrap_or_else(|p| Err(CallError::Unexpected(panic_message(p))));
                worker.finish(outcome);
            });
            if let Err(e) = spawned {
                fut.finish(Err(CallError::Unexpected(e.to_string())));
            }
        }
        Ok(Err(e)) => fut.finish(Err(e)),
        Err(p) => fut.finish(Err(CallError::Unexpected(panic_message(p)))),
    }
    Arc::into_raw(fut) as u64
}

fn future_ref<'a>(handle: u64) -> Option<&'a RustFuture> {
    if handle == 0 {
        None
    } else {
        Some(unsafe { &*(handle as *const RustFuture) })
    }
}

fn future_poll(handle: u64, callback: ContinuationCallback, data: u64) {
    let _ = catch_unwind(AssertUnwindSafe(|| {
        let fut = match future_ref(handle) {
            Some(f) => f,
            None => return,
        };
        let ready = {
            let mut s = fut.state.lock().unwrap_or_else(|e| e.into_inner());
            if s.result.is_some() || s.cancelled {
                true
            } else {
                s.waker = Some((callback, data));
                false
            }
        };
        if ready {
            callback(data, POLL_READY);
        }
    }));
}

fn future_complete(handle: u64, status: *mut RustCallStatus) -> RustBuffer {
    rust_call(status, RustBuffer::null(), || {
        let fut = future_ref(handle).ok_or_else(|| CallError::Unexpected("null future handle".to_string()))?;
        let result = fut.state.lock().unwrap_or_else(|e| e.into_inner()).result.take();
        match result {
            Some(r) => Ok(RustBuffer::from_vec(r?)),
            None => Err(CallError::Unexpected("future cancelled or not ready".to_string())),
        }
    })
}

fn future_cancel(handle: u64) {
    let _ = catch_unwind(AssertUnwindSafe(|| {
        if let Some(fut) = future_ref(handle) {
            let waker = {
                let mut s = fut.state.lock().unwrap_or_else(|e| e.into_inner());
                s.cancelled = true;
                s.waker.take()
            };
            if let Some((cb, data)) = waker {
                cb(data, POLL_READY);
            }
        }
    }));
}

fn future_free(handle: u64) {
    let _ = catch_unwind(AssertUnwindSafe(|| {
        if handle != 0 {
            drop(unsafe { Arc::from_raw(handle as *const RustFuture) });
        }
    }));
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_poll_rust_buffer(handle: u64, callback: ContinuationCallback, data: u64) {
    future_poll(handle, callback, data)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_complete_rust_buffer(handle: u64, status: *mut RustCallStatus) -> RustBuffer {
    future_complete(handle, status)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_cancel_rust_buffer(handle: u64) {
    future_cancel(handle)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_free_rust_buffer(handle: u64) {
    future_free(handle)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_poll_void(handle: u64, callback: ContinuationCallback, data: u64) {
    future_poll(handle, callback, data)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_complete_void(handle: u64, status: *mut RustCallStatus) {
    drop(future_complete(handle, status).into_vec())
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_cancel_void(handle: u64) {
    future_cancel(handle)
}

#[no_mangle]
pub extern "C" fn ffi_inkwell_ffi_rust_future_free_void(handle: u64) {
    future_free(handle)
}

// ---------------------------------------------------------------------------------------------
// Inkwell object: even handles = `Arc<Core>` pointers. Every method consumes the handle it gets.

fn take_core(handle: u64) -> Result<Arc<Core>, CallError> {
    if handle == 0 {
        return Err(CallError::Unexpected("null Inkwell handle".to_string()));
    }
    Ok(unsafe { Arc::from_raw(handle as *const Core) })
}

/// A synchronous method: consumes the handle, runs `f`, reports failure through `status`.
fn method<T, F>(handle: u64, status: *mut RustCallStatus, default: T, f: F) -> T
where
    F: FnOnce(&Core) -> Result<T, CallError>,
{
    rust_call(status, default, || {
        let core = take_core(handle)?;
        f(&core)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_constructor_inkwell_new(
    data_dir: RustBuffer,
    seal: u64,
    status: *mut RustCallStatus,
) -> u64 {
    rust_call(status, 0, || {
        let seal = lift_seal(seal)?;
        let data_dir = lift_string(data_dir)?;
        let core = Core::open(&data_dir, seal)?;
        Ok(Arc::into_raw(Arc::new(core)) as u64)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_clone_inkwell(handle: u64, status: *mut RustCallStatus) -> u64 {
    rust_call(status, 0, || {
        take_core(handle).map(|core| {
            let clone = Arc::into_raw(core.clone()) as u64;
            let _ = Arc::into_raw(core);
            clone
        })
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_free_inkwell(handle: u64, status: *mut RustCallStatus) {
    rust_call(status, (), || take_core(handle).map(drop))
}

type RB = RustBuffer;
type St = *mut RustCallStatus;

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_add_attachment(h: u64, note_id: RB, filename: RB, mime: RB, bytes: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| {
        Ok(lower(&c.add_attachment(lift_string(note_id)?, lift_string(filename)?, lift_string(mime)?, lift_bytes(bytes)?)?))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_blob_path(h: u64, sha256: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.blob_path(lift_string(sha256)?))))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_complete_reminder(h: u64, id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.complete_reminder(lift_string(id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_create_label(h: u64, name: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.create_label(lift_string(name)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_create_note(h: u64, draft: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.create_note(lift(draft)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_delete_attachment(h: u64, note_id: RB, attachment_id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.delete_attachment(lift_string(note_id)?, lift_string(attachment_id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_delete_note_forever(h: u64, id: RB, st: St) {
    method(h, st, (), |c| Ok(c.delete_note_forever(lift_string(id)?)?))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_delete_preview(h: u64, note_id: RB, preview_id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.delete_preview(lift_string(note_id)?, lift_string(preview_id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_get_note(h: u64, id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.get_note(lift_string(id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_has_pending(h: u64, st: St) -> i8 {
    method(h, st, 0, |c| Ok(c.has_pending()? as i8))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_list_labels(h: u64, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.list_labels()?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_list_notes(h: u64, query: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.list_notes(lift(query)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_merge_labels(h: u64, source_id: RB, target_id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.merge_labels(lift_string(source_id)?, lift_string(target_id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_reminder_notes(h: u64, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.reminder_notes()?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_remove_label(h: u64, id: RB, st: St) {
    method(h, st, (), |c| Ok(c.remove_label(lift_string(id)?)?))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_rename_label(h: u64, id: RB, name: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.rename_label(lift_string(id)?, lift_string(name)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_reorder_notes(h: u64, ordered_ids: RB, st: St) {
    method(h, st, (), |c| Ok(c.reorder_notes(lift(ordered_ids)?)?))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_restore_note(h: u64, id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.restore_note(lift_string(id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_set_item_checked(h: u64, note_id: RB, item_id: RB, checked: i8, st: St) -> RB {
    method(h, st, RB::null(), |c| {
        Ok(lower(&c.set_item_checked(lift_string(note_id)?, lift_string(item_id)?, checked != 0)?))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_set_label_color(h: u64, id: RB, color: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.set_label_color(lift_string(id)?, lift_string(color)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_set_note_labels(h: u64, note_id: RB, label_ids: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.set_note_labels(lift_string(note_id)?, lift(label_ids)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_snooze_reminder(h: u64, id: RB, minutes: i64, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.snooze_reminder(lift_string(id)?, minutes)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_summary(h: u64, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower_string(c.summary())))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_sync_status(h: u64, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.sync_status()?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_trash_note(h: u64, id: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.trash_note(lift_string(id)?)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_update_note(h: u64, id: RB, edits: RB, st: St) -> RB {
    method(h, st, RB::null(), |c| Ok(lower(&c.update_note(lift_string(id)?, lift(edits)?)?)))
}

// Async methods: the handle and arguments are lifted here, the Core method runs on a thread.

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_client_update(h: u64, installed_version_code: i64) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        Ok(move || Ok(to_bytes(&c.client_update(installed_version_code)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_download_client_update(h: u64, dest_path: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let dest_path = lift_string(dest_path)?;
        Ok(move || {
            c.download_client_update(dest_path)?;
            Ok(Vec::new())
        })
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_link_with_password(h: u64, url: RB, email: RB, password: RB, device_name: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let (url, email) = (lift_string(url)?, lift_string(email)?);
        let (password, device_name) = (lift_string(password)?, lift_string(device_name)?);
        Ok(move || Ok(to_bytes(&c.link_with_password(url, email, password, device_name)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_link_with_token(h: u64, url: RB, token: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let (url, token) = (lift_string(url)?, lift_string(token)?);
        Ok(move || Ok(to_bytes(&c.link_with_token(url, token)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_note_shares(h: u64, note_id: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let note_id = lift_string(note_id)?;
        Ok(move || Ok(to_bytes(&c.note_shares(note_id)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_probe(h: u64, url: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let url = lift_string(url)?;
        Ok(move || Ok(to_bytes(&c.probe(url)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_share_directory(h: u64) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        Ok(move || Ok(to_bytes(&c.share_directory()?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_share_note(h: u64, note_id: RB, target: RB, permission: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let note_id = lift_string(note_id)?;
        let target: ShareTarget = lift(target)?;
        let permission = lift_string(permission)?;
        Ok(move || Ok(to_bytes(&c.share_note(note_id, target, permission)?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_sync_now(h: u64) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        Ok(move || Ok(to_bytes(&c.sync_now()?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_unlink(h: u64) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        Ok(move || Ok(to_bytes(&c.unlink()?)))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_method_inkwell_unshare_note(h: u64, note_id: RB, share_id: RB) -> u64 {
    async_call(|| {
        let c = take_core(h)?;
        let (note_id, share_id) = (lift_string(note_id)?, lift_string(share_id)?);
        Ok(move || Ok(to_bytes(&c.unshare_note(note_id, share_id)?)))
    })
}

// ---------------------------------------------------------------------------------------------
// Top-level functions

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_func_body_tags(text: RB, st: St) -> RB {
    rust_call(st, RB::null(), || Ok(lower(&crate::text::body_tags(lift_string(text)?))))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_func_checklist_items(body: RB, st: St) -> RB {
    rust_call(st, RB::null(), || Ok(lower(&crate::text::checklist_items(lift_string(body)?))))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_func_checklist_render(text: RB, checked: i8, st: St) -> RB {
    rust_call(st, RB::null(), || Ok(lower_string(crate::text::checklist_render(lift_string(text)?, checked != 0))))
}

#[no_mangle]
pub extern "C" fn uniffi_inkwell_ffi_fn_func_set_client_agent(agent: RB, st: St) {
    rust_call(st, (), || {
        crate::net::set_client_agent(lift_string(agent)?);
        Ok(())
    })
}
