pub mod types;
pub mod codec;
pub mod ffi;
pub mod checksums;
pub mod text;
pub mod store;
pub mod net;
pub mod sync;
