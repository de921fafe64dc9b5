package com.bravefen.inkwell.core

import java.nio.ByteBuffer

/**
 * Each edit is a 4-byte Int tag from 1 to 7, followed by that variant's single field if it has
 * one. read and write must use the same number for each variant.
 */
object FfiConverterTypeNoteEdit : FfiConverterRustBuffer<NoteEdit>{
    /**
     * Any tag outside 1..7 throws instead of returning a default edit.
     */
    override fun read(buf: ByteBuffer) = when (buf.getInt()) {
        1 -> NoteEdit.Body(
            FfiConverterString.read(buf),
            )
        2 -> NoteEdit.Pinned(
            FfiConverterBoolean.read(buf),
            )
        3 -> NoteEdit.Archived(
            FfiConverterBoolean.read(buf),
            )
        4 -> NoteEdit.RemindAt(
            FfiConverterString.read(buf),
            )
        // ClearRemindAt and ClearRecurrence carry no payload, so only the tag is consumed.
        5 -> NoteEdit.ClearRemindAt
        6 -> NoteEdit.Recurrence(
            FfiConverterString.read(buf),
            )
        7 -> NoteEdit.ClearRecurrence
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * Must match write. This is 4 bytes for the tag plus the field, so ClearRemindAt and
     * ClearRecurrence take exactly 4.
     */
    override fun allocationSize(value: NoteEdit) = when(value) {
        is NoteEdit.Body -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.value)
        )
        is NoteEdit.Pinned -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterBoolean.allocationSize(value.value)
        )
        is NoteEdit.Archived -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterBoolean.allocationSize(value.value)
        )
        is NoteEdit.RemindAt -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.value)
        )
        is NoteEdit.ClearRemindAt -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is NoteEdit.Recurrence -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.value)
        )
        is NoteEdit.ClearRecurrence -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
    }

    /**
     * Tags written here must stay in step with read's numbering. If Pinned wrote 3, for example,
     * read would return an Archived edit.
     */
    override fun write(value: NoteEdit, buf: ByteBuffer) {
        when(value) {
            is NoteEdit.Body -> {
                buf.putInt(1)
                FfiConverterString.write(value.value, buf)
                Unit
            }
            is NoteEdit.Pinned -> {
                buf.putInt(2)
                FfiConverterBoolean.write(value.value, buf)
                Unit
            }
            is NoteEdit.Archived -> {
                buf.putInt(3)
                FfiConverterBoolean.write(value.value, buf)
                Unit
            }
            is NoteEdit.RemindAt -> {
                buf.putInt(4)
                FfiConverterString.write(value.value, buf)
                Unit
            }
            is NoteEdit.ClearRemindAt -> {
                buf.putInt(5)
                Unit
            }
            is NoteEdit.Recurrence -> {
                buf.putInt(6)
                FfiConverterString.write(value.value, buf)
                Unit
            }
            is NoteEdit.ClearRecurrence -> {
                buf.putInt(7)
                Unit
            }
        }.let { /* this makes the `when` an expression which will fail to compile if a new variant is added */ }
    }
}
