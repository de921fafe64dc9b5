/*
 * Serializes ProbeResult field by field: baseUrl, optional siteName and version, optional
 * trashRetentionDays as an unsigned int, then compatibility through its own converter. read
 * rebuilds the object positionally, in the same order that write emits and allocationSize counts.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeProbeResult : FfiConverterRustBuffer<ProbeResult> {
    override fun read(buf: ByteBuffer) =
        ProbeResult(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalUInt.read(buf),
            FfiConverterTypeCompatibility.read(buf),
        )

    /**
     * siteName and version are both optional strings. Swapping them in any one of the three
     * methods would go unnoticed by the compiler but would corrupt the values.
     */
    override fun allocationSize(value: ProbeResult) =
        (
            FfiConverterString.allocationSize(value.baseUrl) +
                FfiConverterOptionalString.allocationSize(value.siteName) +
                FfiConverterOptionalString.allocationSize(value.version) +
                FfiConverterOptionalUInt.allocationSize(value.trashRetentionDays) +
                FfiConverterTypeCompatibility.allocationSize(value.compatibility)
        )

    override fun write(
        value: ProbeResult,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.baseUrl, buf)
        FfiConverterOptionalString.write(value.siteName, buf)
        FfiConverterOptionalString.write(value.version, buf)
        FfiConverterOptionalUInt.write(value.trashRetentionDays, buf)
        FfiConverterTypeCompatibility.write(value.compatibility, buf)
    }
}
