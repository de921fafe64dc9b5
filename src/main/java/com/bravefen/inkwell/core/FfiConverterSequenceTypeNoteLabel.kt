/*
 * Converts a list of note labels to and from a byte buffer as a 4-byte count followed by each
 * label, encoded by FfiConverterTypeNoteLabel in list order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeNoteLabel: FfiConverterRustBuffer<List<NoteLabel>> {
    override fun read(buf: ByteBuffer): List<NoteLabel> {
        val len = buf.getInt()
        // A negative count makes List throw IllegalArgumentException before any element is read.
        return List<NoteLabel>(len) {
            FfiConverterTypeNoteLabel.read(buf)
        }
    }

    override fun allocationSize(value: List<NoteLabel>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNoteLabel.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NoteLabel>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNoteLabel.write(it, buf)
        }
    }
}
