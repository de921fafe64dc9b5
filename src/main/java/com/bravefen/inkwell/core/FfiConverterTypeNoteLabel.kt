/*
 * Reads and writes NoteLabel as three strings followed by a boolean, in the order id, name, color,
 * viaTag. read, allocationSize and write must keep that order, or the bytes of one field are taken
 * as the next.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNoteLabel : FfiConverterRustBuffer<NoteLabel> {
    override fun read(buf: ByteBuffer) =
        NoteLabel(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )

    /**
     * Sums the four fields' encoded sizes, which change with the length of each string.
     */
    override fun allocationSize(value: NoteLabel) =
        (
            FfiConverterString.allocationSize(value.id) +
                FfiConverterString.allocationSize(value.name) +
                FfiConverterString.allocationSize(value.color) +
                FfiConverterBoolean.allocationSize(value.viaTag)
        )

    override fun write(
        value: NoteLabel,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.color, buf)
        FfiConverterBoolean.write(value.viaTag, buf)
    }
}
