package com.bravefen.inkwell.ui

/** The board's sync status and its actions. */
data class BoardSync(
    /** Status line, or null when there is none. */
    val summary: String?,
    /** Last sync error, dismissed through [onDismissError]. */
    val error: String?,
    /** A refresh is running. */
    val refreshing: Boolean,
    /** Whether a manual refresh can be started. */
    val canRefresh: Boolean,
    val onRefresh: () -> Unit,
    val onDismissError: () -> Unit,
)
