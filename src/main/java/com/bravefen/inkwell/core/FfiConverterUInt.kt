/*
 * Maps UInt to and from the signed Int passed across the FFI boundary, stored as four buffer
 * bytes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt {
        // Keeps the bit pattern, so Int -1 lifts to 4294967295u.
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.int)
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt) = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
