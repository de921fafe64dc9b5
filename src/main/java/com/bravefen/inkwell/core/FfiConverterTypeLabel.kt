/*
 * Encodes a Label into a ByteBuffer and decodes it back, field by field in one fixed order. read,
 * allocationSize and write must list the same fields with the same converters.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeLabel: FfiConverterRustBuffer<Label> {
    override fun read(buf: ByteBuffer): Label {
        // Arguments bind by position. Swapping any two of the three string reads would still
        // compile, but it would exchange id, name and color.
        return Label(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: Label) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`color`) +
            FfiConverterOptionalLong.allocationSize(value.`count`) +
            FfiConverterOptionalString.allocationSize(value.`lastUsed`)
    )

    override fun write(value: Label, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`color`, buf)
        FfiConverterOptionalLong.write(value.`count`, buf)
        FfiConverterOptionalString.write(value.`lastUsed`, buf)
    }
}
