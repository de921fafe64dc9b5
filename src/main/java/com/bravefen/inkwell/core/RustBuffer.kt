/*
 * Mirrors a native buffer struct for JNA as capacity, length and data pointer, with the field
 * order fixing the memory layout; the companion's alloc and free call native functions and check
 * each call's status, and asByteBuffer exposes the filled bytes as a big-endian view.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteOrder

// This is a helper for safely working with byte buffers returned from the Rust code.
// A rust-owned buffer is represented by its capacity, its current length, and a
// pointer to the underlying data.
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * Returns null when data is null; otherwise it returns a view over only the first len bytes,
     * not the full capacity.
     */
    @Suppress("TooGenericExceptionThrown")
    fun asByteBuffer() =
        this.data?.let {
            (it.getByteBuffer(0, this.len.toLong()).also { buf -> buf.order(ByteOrder.BIG_ENDIAN) })
        }

    /**
     * Copies all three fields from other, so both structures then point at the same native data.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    class ByValue : RustBuffer(), Structure.ByValue
    class ByReference : RustBuffer(), Structure.ByReference

    companion object {
        internal fun alloc(size: kotlin.ULong = 0UL): RustBuffer.ByValue {
            val status = UniffiRustCallStatus()
            val buf = UniffiLib.ffi_inkwell_ffi_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            // A null pointer is still treated as an allocation failure even after the status check
            // passed.
            if(buf.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return buf
        }

        internal fun create(capacity: kotlin.ULong, len: kotlin.ULong, data: Pointer?): RustBuffer.ByValue {
            var buf = RustBuffer.ByValue()
            buf.capacity = capacity.toLong()
            buf.len = len.toLong()
            buf.data = data
            return buf
        }

        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.ffi_inkwell_ffi_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}
