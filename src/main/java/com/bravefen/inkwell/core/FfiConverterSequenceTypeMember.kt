/*
 * Carries member lists over a byte buffer as a four-byte count and then each member, encoded
 * through FfiConverterTypeMember.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeMember: FfiConverterRustBuffer<List<Member>> {
    override fun read(buf: ByteBuffer): List<Member> {
        val len = buf.getInt()
        return List<Member>(len) {
            FfiConverterTypeMember.read(buf)
        }
    }

    override fun allocationSize(value: List<Member>): ULong {
        val sizeForLength = 4UL
        // Per-member sizes plus the prefix give the space write needs; three 8-byte members make
        // 28.
        val sizeForItems = value.map { FfiConverterTypeMember.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Member>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMember.write(it, buf)
        }
    }
}
