/*
 * Encodes the Compatibility sealed type as a 4-byte Int tag followed by that variant's fields: 1
 * is Ok, 2 is Degraded and 3 is Incompatible. read switches on the tag, allocationSize adds 4 for
 * the tag to the field sizes, and write emits the tag and then the fields, so all three must agree
 * on the numbering.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeCompatibility : FfiConverterRustBuffer<Compatibility> {
    override fun read(buf: ByteBuffer): Compatibility {
        // A tag outside 1 to 3 means the buffer is out of step with this converter, so it raises a
        // RuntimeException instead of picking a variant.
        return when(buf.getInt()) {
            1 -> Compatibility.Ok
            2 -> Compatibility.Degraded(
                FfiConverterSequenceString.read(buf),
                )
            3 -> Compatibility.Incompatible(
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Ok has no fields, so its size is just the 4 tag bytes.
     */
    override fun allocationSize(value: Compatibility) = when(value) {
        is Compatibility.Ok -> 4UL
        is Compatibility.Degraded -> (
                    4UL +
                    FfiConverterSequenceString.allocationSize(value.`unavailable`)
                )
        is Compatibility.Incompatible -> (
                    4UL +
                    FfiConverterString.allocationSize(value.`reason`) +
                    FfiConverterBoolean.allocationSize(value.`clientMustUpdate`)
                )
    }

    override fun write(value: Compatibility, buf: ByteBuffer) {
        when(value) {
            is Compatibility.Ok -> {
                buf.putInt(1)
            }
            is Compatibility.Degraded -> {
                buf.putInt(2)
                FfiConverterSequenceString.write(value.`unavailable`, buf)
            }
            is Compatibility.Incompatible -> {
                buf.putInt(3)
                FfiConverterString.write(value.`reason`, buf)
                FfiConverterBoolean.write(value.`clientMustUpdate`, buf)
            }
        }
    }

}
