/*
 * Converts NoteFacets to and from a ByteBuffer by handing each of its six fields to a per-type
 * converter. read, allocationSize and write all visit the fields in the same order: q, label,
 * hasAttachment, createdAfter, createdBefore, shared. allocationSize gives the byte count to
 * reserve before write fills the buffer.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNoteFacets : FfiConverterRustBuffer<NoteFacets> {
    /**
     * The arguments are positional, and four of them are optional strings. If the NoteFacets
     * constructor were reordered, this would still compile but would put the values in the wrong
     * fields.
     */
    override fun read(buf: ByteBuffer) =
        NoteFacets(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )

    override fun allocationSize(value: NoteFacets) =
        (
            FfiConverterOptionalString.allocationSize(value.q) +
                FfiConverterOptionalSequenceString.allocationSize(value.label) +
                FfiConverterOptionalBoolean.allocationSize(value.hasAttachment) +
                FfiConverterOptionalString.allocationSize(value.createdAfter) +
                FfiConverterOptionalString.allocationSize(value.createdBefore) +
                FfiConverterOptionalString.allocationSize(value.shared)
        )

    override fun write(
        value: NoteFacets,
        buf: ByteBuffer,
    ) {
        FfiConverterOptionalString.write(value.q, buf)
        FfiConverterOptionalSequenceString.write(value.label, buf)
        FfiConverterOptionalBoolean.write(value.hasAttachment, buf)
        FfiConverterOptionalString.write(value.createdAfter, buf)
        FfiConverterOptionalString.write(value.createdBefore, buf)
        FfiConverterOptionalString.write(value.shared, buf)
    }
}
