/*
 * Turns label lists into a count-prefixed byte sequence and back, with FfiConverterTypeLabel
 * encoding each label.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeLabel: FfiConverterRustBuffer<List<Label>> {
    override fun read(buf: ByteBuffer): List<Label> {
        val len = buf.getInt()
        return List<Label>(len) {
            FfiConverterTypeLabel.read(buf)
        }
    }

    override fun allocationSize(value: List<Label>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLabel.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Label>, buf: ByteBuffer) {
        // write does not check remaining space, so the buffer should be sized from allocationSize;
        // otherwise ByteBuffer throws BufferOverflowException.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLabel.write(it, buf)
        }
    }
}
