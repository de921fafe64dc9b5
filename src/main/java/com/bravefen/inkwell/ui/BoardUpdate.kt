package com.bravefen.inkwell.ui

/**
 * A discovered update waiting on the board, with its install and dismiss actions.
 */
data class BoardUpdate(
    val version: String,
    /** Downloading/installing is in flight. */
    val busy: Boolean,
    val onInstall: () -> Unit,
    val onDismiss: () -> Unit,
)
