/*
 * Serializes ChecklistItem as id, text, checked flag and position, in that order, with no tags or
 * separators between the fields.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeChecklistItem: FfiConverterRustBuffer<ChecklistItem> {
    override fun read(buf: ByteBuffer): ChecklistItem {
        return ChecklistItem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The total is the sum of the four field sizes, which matches the bytes write produces. A
     * mismatch would leave the buffer too small or with unused space.
     */
    override fun allocationSize(value: ChecklistItem) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`text`) +
            FfiConverterBoolean.allocationSize(value.`checked`) +
            FfiConverterLong.allocationSize(value.`position`)
    )

    override fun write(value: ChecklistItem, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterString.write(value.`text`, buf)
            FfiConverterBoolean.write(value.`checked`, buf)
            FfiConverterLong.write(value.`position`, buf)
    }
}
