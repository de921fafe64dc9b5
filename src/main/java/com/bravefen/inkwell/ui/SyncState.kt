package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Compatibility
import com.bravefen.inkwell.core.ProbeResult
import com.bravefen.inkwell.core.RevokeOutcome
import com.bravefen.inkwell.core.SyncOutcome
import com.bravefen.inkwell.core.SyncStatus

/**
 * The sync screen's single immutable view-state. The ViewModel exposes one of
 * these; the screen renders it.
 *
 * Flow is: probe-the-server → (if reachable & compatible) link with the
 * password → sync. [linked] is server-confirmed ([SyncStatus.linked]), never a
 * saved session.
 */
data class SyncState(
    /** The first status fetch is still in flight. */
    val loading: Boolean = true,
    /** Server-confirmed link status; null until the first fetch resolves. */
    val status: SyncStatus? = null,
    val pending: Boolean = false,
    val probing: Boolean = false,
    val probe: ProbeResult? = null,
    val probeError: String? = null,
    val linking: Boolean = false,
    val linkError: String? = null,
    /** The account the current device session authenticates as, once linked. */
    val linkedAs: String? = null,
    /** Optional surfaces missing on a degraded-but-usable server. */
    val degraded: List<String> = emptyList(),
    val syncing: Boolean = false,
    val syncError: String? = null,
    val lastOutcome: SyncOutcome? = null,
    /** Outcome of the last unlink's server-side credential revoke; null when
     *  no unlink has happened yet. */
    val lastRevoke: RevokeOutcome? = null,
) {
    /** Server-confirmed linked state. */
    val linked: Boolean get() = status?.linked == true
    /**
     * Counts only the probe, link and sync operations. Loading and pending leave it false, so the
     * first status fetch alone never makes the screen busy.
     */
    val busy: Boolean get() = probing || linking || syncing

    /** True when the last probe found a server the app can actually sync with
     *  (compatible or degraded), so linking is meaningful. */
    val probeUsable: Boolean get() =
        probe != null && probe.compatibility !is Compatibility.Incompatible
}
