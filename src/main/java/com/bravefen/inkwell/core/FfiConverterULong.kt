/*
 * Maps ULong to and from the signed Long passed across the FFI boundary, stored as eight buffer
 * bytes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.long)
    }

    override fun lower(value: ULong): Long {
        // Keeps the bit pattern, so ULong.MAX_VALUE lowers to -1L.
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
