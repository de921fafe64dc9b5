package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeSharedBy: FfiConverterRustBuffer<SharedBy?> {
    override fun read(buf: ByteBuffer): SharedBy? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSharedBy.read(buf)
    }

    override fun allocationSize(value: SharedBy?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeSharedBy.allocationSize(value)
        }
    }

    override fun write(value: SharedBy?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSharedBy.write(value, buf)
        }
    }
}
