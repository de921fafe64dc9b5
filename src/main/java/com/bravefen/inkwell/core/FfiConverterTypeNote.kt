/*
 * Encodes a Note into a ByteBuffer and decodes it back as a fixed sequence of 19 fields: scalars,
 * optional strings, four nested lists and an optional sharedBy value, each handled by its own
 * converter. read rebuilds the Note from positional constructor arguments, and write emits the
 * same fields in the same order. allocationSize adds up the size of each field. Any field that is
 * added, removed or moved must be changed in all three methods at once.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNote: FfiConverterRustBuffer<Note> {
    override fun read(buf: ByteBuffer): Note {
        // The 19 arguments map to the constructor by position. Runs of reads with the same type,
        // such as the three booleans (pinned, archived, trashed) or the three optional strings
        // (deletedAt, remindAt, recurrence), would still compile if reordered but would assign
        // values to the wrong fields.
        return Note(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeNoteLabel.read(buf),
            FfiConverterSequenceTypeChecklistItem.read(buf),
            FfiConverterSequenceTypeAttachment.read(buf),
            FfiConverterSequenceTypeLinkPreview.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeSharedBy.read(buf),
        )
    }

    /**
     * Uses the same 19 converters as write, in the same order. A different converter for any field
     * here than in write would make the reported size disagree with the bytes actually written.
     */
    override fun allocationSize(value: Note) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`displayTitle`) +
            FfiConverterString.allocationSize(value.`body`) +
            FfiConverterLong.allocationSize(value.`position`) +
            FfiConverterBoolean.allocationSize(value.`pinned`) +
            FfiConverterBoolean.allocationSize(value.`archived`) +
            FfiConverterBoolean.allocationSize(value.`trashed`) +
            FfiConverterOptionalString.allocationSize(value.`deletedAt`) +
            FfiConverterOptionalString.allocationSize(value.`remindAt`) +
            FfiConverterOptionalString.allocationSize(value.`recurrence`) +
            FfiConverterSequenceTypeNoteLabel.allocationSize(value.`labels`) +
            FfiConverterSequenceTypeChecklistItem.allocationSize(value.`items`) +
            FfiConverterSequenceTypeAttachment.allocationSize(value.`attachments`) +
            FfiConverterSequenceTypeLinkPreview.allocationSize(value.`previews`) +
            FfiConverterOptionalString.allocationSize(value.`createdAt`) +
            FfiConverterOptionalString.allocationSize(value.`updatedAt`) +
            FfiConverterString.allocationSize(value.`permission`) +
            FfiConverterBoolean.allocationSize(value.`shared`) +
            FfiConverterOptionalTypeSharedBy.allocationSize(value.`sharedBy`)
    )

    /**
     * Writes nothing but field values, so decoding depends entirely on this order matching read,
     * from id at the start to sharedBy at the end.
     */
    override fun write(value: Note, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`displayTitle`, buf)
        FfiConverterString.write(value.`body`, buf)
        FfiConverterLong.write(value.`position`, buf)
        FfiConverterBoolean.write(value.`pinned`, buf)
        FfiConverterBoolean.write(value.`archived`, buf)
        FfiConverterBoolean.write(value.`trashed`, buf)
        FfiConverterOptionalString.write(value.`deletedAt`, buf)
        FfiConverterOptionalString.write(value.`remindAt`, buf)
        FfiConverterOptionalString.write(value.`recurrence`, buf)
        FfiConverterSequenceTypeNoteLabel.write(value.`labels`, buf)
        FfiConverterSequenceTypeChecklistItem.write(value.`items`, buf)
        FfiConverterSequenceTypeAttachment.write(value.`attachments`, buf)
        FfiConverterSequenceTypeLinkPreview.write(value.`previews`, buf)
        FfiConverterOptionalString.write(value.`createdAt`, buf)
        FfiConverterOptionalString.write(value.`updatedAt`, buf)
        FfiConverterString.write(value.`permission`, buf)
        FfiConverterBoolean.write(value.`shared`, buf)
        FfiConverterOptionalTypeSharedBy.write(value.`sharedBy`, buf)
    }
}
