package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeShareGroup: FfiConverterRustBuffer<ShareGroup?> {
    override fun read(buf: ByteBuffer): ShareGroup? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeShareGroup.read(buf)
    }

    override fun allocationSize(value: ShareGroup?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeShareGroup.allocationSize(value)
        }
    }

    override fun write(value: ShareGroup?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeShareGroup.write(value, buf)
        }
    }
}
