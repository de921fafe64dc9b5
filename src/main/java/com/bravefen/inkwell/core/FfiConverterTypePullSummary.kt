/*
 * Converts PullSummary, made of nine 64-bit fields, to and from a ByteBuffer. Every field has a
 * fixed width, so the encoded size does not depend on the values. read, allocationSize and write
 * list the fields in the same order. Because read passes them positionally, the constructor's
 * parameter order must match.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypePullSummary : FfiConverterRustBuffer<PullSummary> {
    override fun read(buf: ByteBuffer) =
        PullSummary(
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )

    /**
     * Nine 64-bit fields at eight bytes each give a constant 9 × 8 = 72 bytes.
     */
    override fun allocationSize(value: PullSummary) =
        (
            FfiConverterULong.allocationSize(value.pages) +
                FfiConverterULong.allocationSize(value.notesApplied) +
                FfiConverterULong.allocationSize(value.notesDeleted) +
                FfiConverterULong.allocationSize(value.labelsApplied) +
                FfiConverterULong.allocationSize(value.labelsDeleted) +
                FfiConverterLong.allocationSize(value.cursor) +
                FfiConverterULong.allocationSize(value.clobberedDirty) +
                FfiConverterULong.allocationSize(value.blobsDownloaded) +
                FfiConverterULong.allocationSize(value.blobsFailed)
        )

    override fun write(
        value: PullSummary,
        buf: ByteBuffer,
    ) {
        FfiConverterULong.write(value.pages, buf)
        FfiConverterULong.write(value.notesApplied, buf)
        FfiConverterULong.write(value.notesDeleted, buf)
        FfiConverterULong.write(value.labelsApplied, buf)
        FfiConverterULong.write(value.labelsDeleted, buf)
        // cursor is the one signed field and sits sixth in the order. It must use FfiConverterLong
        // here and in allocationSize, because read pairs it with that converter.
        FfiConverterLong.write(value.cursor, buf)
        FfiConverterULong.write(value.clobberedDirty, buf)
        FfiConverterULong.write(value.blobsDownloaded, buf)
        FfiConverterULong.write(value.blobsFailed, buf)
    }
}
