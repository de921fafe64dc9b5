/*
 * Converts a list of note shares to and from a byte buffer as a 4-byte count followed by each
 * share, encoded by FfiConverterTypeNoteShare in list order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeNoteShare: FfiConverterRustBuffer<List<NoteShare>> {
    override fun read(buf: ByteBuffer): List<NoteShare> {
        val len = buf.getInt()
        return List<NoteShare>(len) {
            FfiConverterTypeNoteShare.read(buf)
        }
    }

    override fun allocationSize(value: List<NoteShare>): ULong {
        val sizeForLength = 4UL
        // Example: two shares sized 10 and 12 give 4 + 10 + 12 = 26 bytes.
        val sizeForItems = value.map { FfiConverterTypeNoteShare.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NoteShare>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNoteShare.write(it, buf)
        }
    }
}
