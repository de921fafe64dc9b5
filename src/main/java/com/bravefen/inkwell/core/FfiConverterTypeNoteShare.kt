/*
 * Converts NoteShare, whose id and permission strings surround an optional member and an optional
 * group, each handled by its own nested converter. read, allocationSize and write share the field
 * order id, member, group, permission.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNoteShare : FfiConverterRustBuffer<NoteShare> {
    /**
     * member and group are each optional and independent of each other, so the encoding allows
     * either, both or neither to be present.
     */
    override fun read(buf: ByteBuffer) =
        NoteShare(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeMember.read(buf),
            FfiConverterOptionalTypeShareGroup.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(value: NoteShare) =
        (
            FfiConverterString.allocationSize(value.id) +
                FfiConverterOptionalTypeMember.allocationSize(value.member) +
                FfiConverterOptionalTypeShareGroup.allocationSize(value.group) +
                FfiConverterString.allocationSize(value.permission)
        )

    override fun write(
        value: NoteShare,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.id, buf)
        FfiConverterOptionalTypeMember.write(value.member, buf)
        FfiConverterOptionalTypeShareGroup.write(value.group, buf)
        FfiConverterString.write(value.permission, buf)
    }
}
