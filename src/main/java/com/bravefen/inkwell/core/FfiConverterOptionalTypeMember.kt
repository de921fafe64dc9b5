package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeMember: FfiConverterRustBuffer<Member?> {
    override fun read(buf: ByteBuffer): Member? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMember.read(buf)
    }

    override fun allocationSize(value: Member?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeMember.allocationSize(value)
        }
    }

    override fun write(value: Member?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeMember.write(value, buf)
        }
    }
}
