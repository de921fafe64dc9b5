/*
 * Converts ClientUpdate to and from a ByteBuffer as a version string followed by two longs,
 * versionCode and then size.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeClientUpdate: FfiConverterRustBuffer<ClientUpdate> {
    /**
     * The two longs look alike in the buffer, so only their position tells versionCode from size.
     * Swapping these reads would silently exchange the two values.
     */
    override fun read(buf: ByteBuffer): ClientUpdate {
        return ClientUpdate(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ClientUpdate) = (
            FfiConverterString.allocationSize(value.`version`) +
            FfiConverterLong.allocationSize(value.`versionCode`) +
            FfiConverterLong.allocationSize(value.`size`)
    )

    override fun write(value: ClientUpdate, buf: ByteBuffer) {
            FfiConverterString.write(value.`version`, buf)
            FfiConverterLong.write(value.`versionCode`, buf)
            FfiConverterLong.write(value.`size`, buf)
    }
}
