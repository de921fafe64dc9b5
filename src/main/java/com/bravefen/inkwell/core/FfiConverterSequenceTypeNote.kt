/*
 * Converts a list of notes to and from a byte buffer: a 4-byte element count, then each note
 * encoded by FfiConverterTypeNote in list order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeNote: FfiConverterRustBuffer<List<Note>> {
    override fun read(buf: ByteBuffer): List<Note> {
        val len = buf.getInt()
        return List<Note>(len) {
            FfiConverterTypeNote.read(buf)
        }
    }

    override fun allocationSize(value: List<Note>): ULong {
        val sizeForLength = 4UL
        // An empty list sizes to just the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeNote.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Note>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNote.write(it, buf)
        }
    }
}
