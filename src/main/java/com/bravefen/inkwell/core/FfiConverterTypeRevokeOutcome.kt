package com.bravefen.inkwell.core

import java.nio.ByteBuffer

/**
 * Each variant is a 4-byte Int tag from 1 to 4 followed by its fields; only Failed carries one,
 * its reason string.
 */
public object FfiConverterTypeRevokeOutcome : FfiConverterRustBuffer<RevokeOutcome> {
    override fun read(buf: ByteBuffer): RevokeOutcome {
        
            // The tag numbers must match the ones used in write, and any other value, including 0,
            // throws instead of picking a variant.
            return when(buf.int) {
            
                1 -> RevokeOutcome.Revoked
                2 -> RevokeOutcome.Unsupported
                // The reason is read right after the tag, as write puts the string after
                // putInt(3).
                3 -> RevokeOutcome.Failed(
                    FfiConverterString.read(buf),
                )
                4 -> RevokeOutcome.Skipped
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: RevokeOutcome) = when(value) {
        is RevokeOutcome.Revoked -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                
            )
        is RevokeOutcome.Unsupported -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                
            )
        is RevokeOutcome.Failed -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.`reason`)
                
            )
        is RevokeOutcome.Skipped -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                
            )
    }

    /**
     * A new variant needs a new tag here, plus matching branches in read and allocationSize; only
     * this when is checked for exhaustiveness.
     */
    override fun write(value: RevokeOutcome, buf: ByteBuffer) {
        when(value) {
            is RevokeOutcome.Revoked -> {
                buf.putInt(1)
                Unit
            }
            is RevokeOutcome.Unsupported -> {
                buf.putInt(2)
                Unit
            }
            is RevokeOutcome.Failed -> {
                buf.putInt(3)
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
            is RevokeOutcome.Skipped -> {
                buf.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
