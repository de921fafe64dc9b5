/*
 * Converts a SyncStatus as a linked flag, an optional serverUrl, a signed lastCursor and an
 * optional lastSyncAt, in that order, with allocationSize summing the four sizes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeSyncStatus: FfiConverterRustBuffer<SyncStatus> {
    override fun read(buf: ByteBuffer): SyncStatus {
        // Both optional strings decode the same way, so reordering would swap serverUrl and
        // lastSyncAt without any read error.
        return SyncStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: SyncStatus) = (
            FfiConverterBoolean.allocationSize(value.`linked`) +
            FfiConverterOptionalString.allocationSize(value.`serverUrl`) +
            FfiConverterLong.allocationSize(value.`lastCursor`) +
            FfiConverterOptionalString.allocationSize(value.`lastSyncAt`)
    )

    override fun write(value: SyncStatus, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`linked`, buf)
        FfiConverterOptionalString.write(value.`serverUrl`, buf)
        FfiConverterLong.write(value.`lastCursor`, buf)
        FfiConverterOptionalString.write(value.`lastSyncAt`, buf)
    }
}
