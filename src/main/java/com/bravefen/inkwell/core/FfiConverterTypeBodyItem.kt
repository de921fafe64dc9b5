/*
 * Serializes BodyItem to and from a ByteBuffer as three fields in a fixed order: line, text,
 * checked. read, write and allocationSize must all follow that same order, because the buffer
 * carries no field names or delimiters.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeBodyItem: FfiConverterRustBuffer<BodyItem> {
    override fun read(buf: ByteBuffer): BodyItem {
        return BodyItem(
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: BodyItem) = (
            FfiConverterUInt.allocationSize(value.`line`) +
            FfiConverterString.allocationSize(value.`text`) +
            FfiConverterBoolean.allocationSize(value.`checked`)
    )

    override fun write(value: BodyItem, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`line`, buf)
            FfiConverterString.write(value.`text`, buf)
            FfiConverterBoolean.write(value.`checked`, buf)
    }
}
