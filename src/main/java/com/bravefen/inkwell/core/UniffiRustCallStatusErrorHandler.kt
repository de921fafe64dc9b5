/*
 * Converts a Rust error buffer into the caller's chosen error type E.
 */
package com.bravefen.inkwell.core

public interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
