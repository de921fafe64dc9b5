/*
 * Encodes a Member as three strings in the order id, displayName, email, and decodes them back in
 * that same order. Since all three share one type, only the order in read and write keeps them
 * apart.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeMember: FfiConverterRustBuffer<Member> {
    override fun read(buf: ByteBuffer): Member {
        return Member(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Member) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterString.allocationSize(value.`email`)
    )

    override fun write(value: Member, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterString.write(value.`email`, buf)
    }
}
