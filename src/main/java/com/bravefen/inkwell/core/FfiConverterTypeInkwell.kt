/*
 * Passes an Inkwell object across the boundary as a Long handle rather than copying its contents.
 * read and write store that handle as 8 bytes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeInkwell: FfiConverter<Inkwell, Long> {
    override fun lower(value: Inkwell): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Inkwell {
        return Inkwell(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Inkwell {
        return lift(buf.getLong())
    }

    override fun write(value: Inkwell, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    /**
     * Fixed at 8, the size of the Long that putLong writes.
     */
    override fun allocationSize(value: Inkwell) = 8UL
}
