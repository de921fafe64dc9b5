/*
 * Mirrors, as a JNA structure, the status record filled in by a Rust call: a code byte and an
 * error buffer. Codes 0, 1 and 2 are read as success, error and panic. create builds a by-value
 * instance with both fields set.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Structure

/**
 * The field order fixes the native memory layout, so it must match the Rust side.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0

    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == 0.toByte()

    fun isError(): Boolean = code == 1.toByte()

    fun isPanic(): Boolean = code == 2.toByte()

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }

    class ByValue: UniffiRustCallStatus(), Structure.ByValue
}
