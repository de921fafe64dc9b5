package com.bravefen.inkwell.core

/** The combined result of one sync cycle (a push + a pull) plus the resulting status snapshot. */
data class SyncOutcome(
    var push: PushSummary,
    var pull: PullSummary,
    var status: SyncStatus,
) {
    /**
     * The empty companion lets extension functions be called as SyncOutcome.name().
     */
    companion object
}
