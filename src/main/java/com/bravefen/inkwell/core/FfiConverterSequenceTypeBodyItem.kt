/*
 * Reads and writes body item lists as a count-prefixed run of elements, each encoded by
 * FfiConverterTypeBodyItem in list order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeBodyItem: FfiConverterRustBuffer<List<BodyItem>> {
    override fun read(buf: ByteBuffer): List<BodyItem> {
        // A zero count yields an empty list with no further reads; a negative one makes the List
        // constructor throw.
        val len = buf.getInt()
        return List<BodyItem>(len) {
            FfiConverterTypeBodyItem.read(buf)
        }
    }

    override fun allocationSize(value: List<BodyItem>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeBodyItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<BodyItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeBodyItem.write(it, buf)
        }
    }
}
