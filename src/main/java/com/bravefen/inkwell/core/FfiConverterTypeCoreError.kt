package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeCoreError : FfiConverterRustBuffer<CoreException> {
    override fun read(buf: ByteBuffer): CoreException {
        // Tags 1 to 3 map to NotLinked, Store and Network, each followed by a message string. Any
        // other tag throws.
        return when(buf.getInt()) {
            1 -> CoreException.NotLinked(FfiConverterString.read(buf))
            2 -> CoreException.Store(FfiConverterString.read(buf))
            3 -> CoreException.Network(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Only the 4-byte variant tag is written here, with no message string after it.
     */
    override fun write(value: CoreException, buf: ByteBuffer) {
        when(value) {
            is CoreException.NotLinked -> {
                buf.putInt(1)
                Unit
            }
            is CoreException.Store -> {
                buf.putInt(2)
                Unit
            }
            is CoreException.Network -> {
                buf.putInt(3)
                Unit
            }
        }.let { /* this makes the `when` an expression which will fail to compile if new values are added */ }
    }

    /**
     * Each case reserves exactly the 4-byte tag, matching what write puts in the buffer.
     */
    override fun allocationSize(value: CoreException) = when(value) {
        is CoreException.NotLinked -> (
                    // Add the size for the Int that specifies the variant plus the size needed for all fields
                    4UL
                )
        is CoreException.Store -> (
                    // Add the size for the Int that specifies the variant plus the size needed for all fields
                    4UL
                )
        is CoreException.Network -> (
                    // Add the size for the Int that specifies the variant plus the size needed for all fields
                    4UL
                )
    }
}
