/*
 * Handles a SyncOutcome by handing push, pull and status, in that order, to their own converters,
 * with allocationSize summing the three sizes.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

public object FfiConverterTypeSyncOutcome: FfiConverterRustBuffer<SyncOutcome> {
    override fun read(buf: ByteBuffer): SyncOutcome {
        // The three reads share one buffer position, so each must follow the previous one in
        // write's order.
        return SyncOutcome(
            FfiConverterTypePushSummary.read(buf),
            FfiConverterTypePullSummary.read(buf),
            FfiConverterTypeSyncStatus.read(buf),
        )
    }

    override fun allocationSize(value: SyncOutcome) = (
            FfiConverterTypePushSummary.allocationSize(value.`push`) +
            FfiConverterTypePullSummary.allocationSize(value.`pull`) +
            FfiConverterTypeSyncStatus.allocationSize(value.`status`)
    )

    override fun write(value: SyncOutcome, buf: ByteBuffer) {
        FfiConverterTypePushSummary.write(value.`push`, buf)
        FfiConverterTypePullSummary.write(value.`pull`, buf)
        FfiConverterTypeSyncStatus.write(value.`status`, buf)
    }
}
