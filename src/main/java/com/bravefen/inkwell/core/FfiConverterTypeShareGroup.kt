/*
 * Reads and writes a ShareGroup as id, name and member count in that fixed order, with
 * allocationSize summing the same three fields.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeShareGroup: FfiConverterRustBuffer<ShareGroup> {
    override fun read(buf: ByteBuffer): ShareGroup {
        // Both strings are passed by position, so swapping them would go unnoticed.
        return ShareGroup(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: ShareGroup) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterUInt.allocationSize(value.`memberCount`)
    )

    override fun write(value: ShareGroup, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterUInt.write(value.`memberCount`, buf)
    }
}
