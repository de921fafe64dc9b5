package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeClientUpdate: FfiConverterRustBuffer<ClientUpdate?> {
    override fun read(buf: ByteBuffer): ClientUpdate? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClientUpdate.read(buf)
    }

    override fun allocationSize(value: ClientUpdate?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeClientUpdate.allocationSize(value)
        }
    }

    override fun write(value: ClientUpdate?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeClientUpdate.write(value, buf)
        }
    }
}
