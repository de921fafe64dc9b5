/*
 * Converts a list of share groups to and from a byte buffer as a 4-byte count followed by each
 * group, encoded by FfiConverterTypeShareGroup in list order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeShareGroup: FfiConverterRustBuffer<List<ShareGroup>> {
    override fun read(buf: ByteBuffer): List<ShareGroup> {
        val len = buf.getInt()
        return List<ShareGroup>(len) {
            FfiConverterTypeShareGroup.read(buf)
        }
    }

    override fun allocationSize(value: List<ShareGroup>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeShareGroup.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ShareGroup>, buf: ByteBuffer) {
        // read takes this count as the list length, so it must precede the elements.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeShareGroup.write(it, buf)
        }
    }
}
