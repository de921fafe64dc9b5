/*
 * Converts an Attachment record to and from a byte buffer by encoding its seven fields back to
 * back, with no tags or field names. read, write and allocationSize must list the fields in the
 * same order, or later fields decode from the wrong bytes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterTypeAttachment: FfiConverterRustBuffer<Attachment> {
    override fun read(buf: ByteBuffer): Attachment {
        return Attachment(
            id = FfiConverterString.read(buf),
            url = FfiConverterString.read(buf),
            filename = FfiConverterOptionalString.read(buf),
            mime = FfiConverterString.read(buf),
            size = FfiConverterOptionalLong.read(buf),
            sha256 = FfiConverterOptionalString.read(buf),
            uploadError = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Each string field is estimated at 4 bytes plus 3 per character, so an id of "a1" counts as
     * 10, and the sum can exceed the bytes write actually uses.
     */
    override fun allocationSize(value: Attachment): ULong = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.url) +
            FfiConverterOptionalString.allocationSize(value.filename) +
            FfiConverterString.allocationSize(value.mime) +
            FfiConverterOptionalLong.allocationSize(value.size) +
            FfiConverterOptionalString.allocationSize(value.sha256) +
            FfiConverterOptionalString.allocationSize(value.uploadError)
    )

    override fun write(value: Attachment, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.url, buf)
            FfiConverterOptionalString.write(value.filename, buf)
            FfiConverterString.write(value.mime, buf)
            FfiConverterOptionalLong.write(value.size, buf)
            FfiConverterOptionalString.write(value.sha256, buf)
            FfiConverterOptionalString.write(value.uploadError, buf)
    }
}
