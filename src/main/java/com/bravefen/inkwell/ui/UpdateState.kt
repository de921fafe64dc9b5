package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.ClientUpdate

/** Client-update state: installed version plus check and download progress. */
data class UpdateState(
    val installedVersion: Long = 0,
    val checking: Boolean = false,
    val available: ClientUpdate? = null,
    val upToDate: Boolean = false,
    val ready: Boolean = false,
    val downloading: Boolean = false,
    val working: Boolean = false,
    val error: String? = null,
    /** True while the user has put off restarting for this staged version. */
    val nagDismissed: Boolean = false,
    /** True when this build installs client updates itself. */
    val selfUpdates: Boolean = true,
) {
    /**
     * Only the three in-flight flags count here. upToDate, ready and error never make the state
     * busy.
     */
    val busy: Boolean get() = checking || downloading || working

    /** True when an update is ready and the user hasn't put off restarting. */
    val nagging: Boolean get() = ready && available != null && !nagDismissed
}
