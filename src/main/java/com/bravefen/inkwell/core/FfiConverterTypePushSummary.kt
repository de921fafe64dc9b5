/*
 * Converts a PushSummary to and from a flat byte buffer. Write puts its ten fields one after
 * another, with the errors string list eighth among nine unsigned longs. Read takes them back in
 * that same order, and allocationSize adds up each field's size so a buffer can be sized before
 * writing. No tags or field names are stored, so all three methods must agree on the order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypePushSummary: FfiConverterRustBuffer<PushSummary> {
    override fun read(buf: ByteBuffer): PushSummary {
        // Arguments are passed by position, so the constructor's parameter order must match the
        // order write uses. A swap would silently put one count into another field.
        return PushSummary(
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: PushSummary) = (
            FfiConverterULong.allocationSize(value.`batches`) +
            FfiConverterULong.allocationSize(value.`sent`) +
            FfiConverterULong.allocationSize(value.`created`) +
            FfiConverterULong.allocationSize(value.`applied`) +
            FfiConverterULong.allocationSize(value.`kept`) +
            FfiConverterULong.allocationSize(value.`noop`) +
            FfiConverterULong.allocationSize(value.`rejected`) +
            FfiConverterSequenceString.allocationSize(value.`errors`) +
            FfiConverterULong.allocationSize(value.`uploaded`) +
            FfiConverterULong.allocationSize(value.`uploadFailed`)
    )

    override fun write(value: PushSummary, buf: ByteBuffer) {
        FfiConverterULong.write(value.`batches`, buf)
        FfiConverterULong.write(value.`sent`, buf)
        FfiConverterULong.write(value.`created`, buf)
        FfiConverterULong.write(value.`applied`, buf)
        FfiConverterULong.write(value.`kept`, buf)
        FfiConverterULong.write(value.`noop`, buf)
        FfiConverterULong.write(value.`rejected`, buf)
        FfiConverterSequenceString.write(value.`errors`, buf)
        FfiConverterULong.write(value.`uploaded`, buf)
        FfiConverterULong.write(value.`uploadFailed`, buf)
    }
}
