/*
 * Moves checklist item lists across a byte buffer as a leading Int count followed by each item,
 * encoded through FfiConverterTypeChecklistItem.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeChecklistItem: FfiConverterRustBuffer<List<ChecklistItem>> {
    override fun read(buf: ByteBuffer): List<ChecklistItem> {
        val len = buf.getInt()
        return List<ChecklistItem>(len) {
            FfiConverterTypeChecklistItem.read(buf)
        }
    }

    override fun allocationSize(value: List<ChecklistItem>): ULong {
        val sizeForLength = 4UL
        // Each element's size comes from its own converter, so items may differ in size; an empty
        // list needs only 4 bytes.
        val sizeForItems = value.map { FfiConverterTypeChecklistItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ChecklistItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeChecklistItem.write(it, buf)
        }
    }
}
