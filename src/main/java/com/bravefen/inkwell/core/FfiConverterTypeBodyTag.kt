/*
 * Converts BodyTag to and from a ByteBuffer as three unsigned ints (line, start, end) followed by
 * the name string. read passes its values to BodyTag's constructor by position, so its reads must
 * stay in the same order as the writes in write.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeBodyTag: FfiConverterRustBuffer<BodyTag> {
    override fun read(buf: ByteBuffer): BodyTag {
        return BodyTag(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Sums each field's size so the buffer holds exactly what write emits.
     */
    override fun allocationSize(value: BodyTag) = (
            FfiConverterUInt.allocationSize(value.`line`) +
            FfiConverterUInt.allocationSize(value.`start`) +
            FfiConverterUInt.allocationSize(value.`end`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: BodyTag, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`line`, buf)
            FfiConverterUInt.write(value.`start`, buf)
            FfiConverterUInt.write(value.`end`, buf)
            FfiConverterString.write(value.`name`, buf)
    }
}
