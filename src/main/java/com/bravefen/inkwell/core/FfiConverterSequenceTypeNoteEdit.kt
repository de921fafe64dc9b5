/*
 * Converts a list of note edits to and from a byte buffer as a 4-byte count followed by each edit,
 * with FfiConverterTypeNoteEdit handling every element.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeNoteEdit: FfiConverterRustBuffer<List<NoteEdit>> {
    override fun read(buf: ByteBuffer): List<NoteEdit> {
        val len = buf.getInt()
        // Elements are built in index order, matching the order write uses.
        return List<NoteEdit>(len) {
            FfiConverterTypeNoteEdit.read(buf)
        }
    }

    override fun allocationSize(value: List<NoteEdit>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNoteEdit.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NoteEdit>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNoteEdit.write(it, buf)
        }
    }
}
