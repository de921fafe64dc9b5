/*
 * Frees the error buffer of a call with no declared errors and returns a generic internal
 * exception instead.
 */
package com.bravefen.inkwell.core

public object UniffiNullRustCallStatusErrorHandler:
    UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
