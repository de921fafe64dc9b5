package com.bravefen.inkwell.core

import java.nio.ByteBuffer

/**
 * Both variants carry a single string id, so the Int tag (1 for Member, 2 for Group) is the only
 * thing that tells them apart in the buffer.
 */
public object FfiConverterTypeShareTarget : FfiConverterRustBuffer<ShareTarget> {
    override fun read(buf: ByteBuffer): ShareTarget {
        
            // Any tag other than 1 or 2 throws. Swapping the tag numbers here or in write would
            // silently turn members into groups.
            return when(buf.int) {
            
                1 -> ShareTarget.Member(
                    FfiConverterString.read(buf),
                )
                2 -> ShareTarget.Group(
                    FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: ShareTarget) = when(value) {
        is ShareTarget.Member -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.`id`)
                
            )
        is ShareTarget.Group -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.`id`)
                
            )
    }

    override fun write(value: ShareTarget, buf: ByteBuffer) {
        when(value) {
            is ShareTarget.Member -> {
                buf.putInt(1)
                FfiConverterString.write(value.`id`, buf)
                Unit
            }
            is ShareTarget.Group -> {
                buf.putInt(2)
                FfiConverterString.write(value.`id`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
