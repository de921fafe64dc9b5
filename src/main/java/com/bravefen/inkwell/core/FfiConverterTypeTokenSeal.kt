package com.bravefen.inkwell.core

import java.nio.ByteBuffer

/**
 * The converter for the [TokenSeal] interface, which crosses the FFI
 * boundary as a `Long` handle.
 */
public object FfiConverterTypeTokenSeal: FfiConverter<TokenSeal, Long> {
    internal val handleMap = UniffiHandleMap<TokenSeal>()

    /**
     * A TokenSealImpl passes a cloned handle and keeps its own. Any other TokenSeal is stored in
     * handleMap, and its key is passed instead.
     */
    override fun lower(value: TokenSeal): Long {
        if (value is TokenSealImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    // A clear low bit marks a handle for a TokenSealImpl; other handles come from handleMap.
    override fun lift(value: Long): TokenSeal {
        if ((value and 1L) == 0L) {
            return TokenSealImpl(UniffiWithHandle, value)
        } else {
            // The entry is taken out of handleMap, so a handle inserted there can be lifted only
            // once.
            return handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): TokenSeal {
        return lift(buf.getLong())
    }

    /**
     * The 8 bytes hold the Long handle itself.
     */
    override fun allocationSize(value: TokenSeal): ULong  = 8UL

    override fun write(value: TokenSeal, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
