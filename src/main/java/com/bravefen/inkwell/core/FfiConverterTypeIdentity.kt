/*
 * Converts Identity to and from a ByteBuffer as three strings in the order id, email, displayName.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeIdentity: FfiConverterRustBuffer<Identity> {
    /**
     * All three fields are strings, so a misordered read would not fail. It would silently put,
     * for example, the email into id.
     */
    override fun read(buf: ByteBuffer): Identity {
        return Identity(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Identity) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`email`) +
            FfiConverterString.allocationSize(value.`displayName`)
    )

    override fun write(value: Identity, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterString.write(value.`email`, buf)
            FfiConverterString.write(value.`displayName`, buf)
    }
}
