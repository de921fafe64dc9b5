/*
 * Reads and writes a SharedBy as two strings, id then displayName, with allocationSize summing
 * both.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeSharedBy: FfiConverterRustBuffer<SharedBy> {
    override fun read(buf: ByteBuffer): SharedBy {
        // Both values are strings passed by position, so the read order must keep id first to
        // match write.
        return SharedBy(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SharedBy) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`displayName`)
    )

    override fun write(value: SharedBy, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`displayName`, buf)
    }
}
