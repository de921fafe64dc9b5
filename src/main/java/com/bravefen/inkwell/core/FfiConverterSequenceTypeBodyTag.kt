/*
 * Serializes lists of body tags as an Int length and then each tag via FfiConverterTypeBodyTag,
 * reading them back in the same order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeBodyTag: FfiConverterRustBuffer<List<BodyTag>> {
    override fun read(buf: ByteBuffer): List<BodyTag> {
        val len = buf.getInt()
        return List<BodyTag>(len) {
            FfiConverterTypeBodyTag.read(buf)
        }
    }

    override fun allocationSize(value: List<BodyTag>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeBodyTag.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<BodyTag>, buf: ByteBuffer) {
        // The count goes first because read uses it to know how many tags to decode.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeBodyTag.write(it, buf)
        }
    }
}
