/*
 * Serializes a Directory as its member list followed by its share group list, handing each list to
 * a sequence converter. read, write and allocationSize all handle members first and groups second,
 * and that order must stay the same in all three.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeDirectory: FfiConverterRustBuffer<Directory> {
    override fun read(buf: ByteBuffer): Directory {
        return Directory(
            FfiConverterSequenceTypeMember.read(buf),
            FfiConverterSequenceTypeShareGroup.read(buf),
        )
    }

    override fun allocationSize(value: Directory) = (
            FfiConverterSequenceTypeMember.allocationSize(value.`members`) +
            FfiConverterSequenceTypeShareGroup.allocationSize(value.`groups`)
    )

    override fun write(value: Directory, buf: ByteBuffer) {
            FfiConverterSequenceTypeMember.write(value.`members`, buf)
            FfiConverterSequenceTypeShareGroup.write(value.`groups`, buf)
    }
}
