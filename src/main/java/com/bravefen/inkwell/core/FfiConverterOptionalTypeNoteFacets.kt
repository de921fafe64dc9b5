package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeNoteFacets: FfiConverterRustBuffer<NoteFacets?> {
    override fun read(buf: ByteBuffer): NoteFacets? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeNoteFacets.read(buf)
    }

    override fun allocationSize(value: NoteFacets?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeNoteFacets.allocationSize(value)
        }
    }

    override fun write(value: NoteFacets?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeNoteFacets.write(value, buf)
        }
    }
}
