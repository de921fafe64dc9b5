/*
 * Records link state, server URL, last cursor and last sync time.
 */
package com.bravefen.inkwell.core

/** A sync-link state snapshot. */
data class SyncStatus(
    var linked: Boolean,
    var serverUrl: String?,
    var lastCursor: Long,
    var lastSyncAt: String?,
) {
    companion object
}
