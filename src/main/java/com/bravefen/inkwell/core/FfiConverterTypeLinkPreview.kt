/*
 * Encodes a LinkPreview into a ByteBuffer and decodes it back: two required strings, id and url,
 * followed by four optional strings. No field names are written, so read, allocationSize and write
 * must keep the same order and the same converter for each field.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeLinkPreview: FfiConverterRustBuffer<LinkPreview> {
    override fun read(buf: ByteBuffer): LinkPreview {
        // All six reads yield strings or nullable strings. Reordering two of the optional reads
        // would pass the compiler and put, for example, the title into description.
        return LinkPreview(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: LinkPreview) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`url`) +
            FfiConverterOptionalString.allocationSize(value.`title`) +
            FfiConverterOptionalString.allocationSize(value.`description`) +
            FfiConverterOptionalString.allocationSize(value.`imageUrl`) +
            FfiConverterOptionalString.allocationSize(value.`siteName`)
    )

    override fun write(value: LinkPreview, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`url`, buf)
        FfiConverterOptionalString.write(value.`title`, buf)
        FfiConverterOptionalString.write(value.`description`, buf)
        FfiConverterOptionalString.write(value.`imageUrl`, buf)
        FfiConverterOptionalString.write(value.`siteName`, buf)
    }
}
