package com.bravefen.inkwell.ui

internal const val FALLBACK = "The update couldn't be checked."

internal const val FALLBACK_DOWNLOAD = "The update couldn't be downloaded."

/**
 * 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms.
 */
internal const val CHECK_INTERVAL_MS = 6L * 60 * 60 * 1000
