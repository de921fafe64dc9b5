/*
 * Encodes a NoteDraft as its required body string followed by items, a list of strings that may be
 * null, and decodes them in that same order. read, allocationSize and write must agree on both
 * fields.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNoteDraft: FfiConverterRustBuffer<NoteDraft> {
    override fun read(buf: ByteBuffer): NoteDraft {
        return NoteDraft(
            FfiConverterString.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: NoteDraft) = (
            FfiConverterString.allocationSize(value.`body`) +
            FfiConverterOptionalSequenceString.allocationSize(value.`items`)
    )

    override fun write(value: NoteDraft, buf: ByteBuffer) {
        FfiConverterString.write(value.`body`, buf)
        FfiConverterOptionalSequenceString.write(value.`items`, buf)
    }
}
