package com.bravefen.inkwell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * What the most recent in-app update attempt reported back, held in Compose
 * state so the UI recomposes when it changes.
 */
object UpdateOutcome {

    /**
     * One report from the installer. [error] is the message to show, or null
     * when the attempt did not fail.
     */
    data class Result(val error: String?)

    /** The latest report, or null while there is none. */
    var latest: Result? by mutableStateOf(null)
        /**
         * Only report and clear change it.
         */
        private set

    /** The installer reported back. */
    fun report(error: String?) {
        // The default state policy compares results structurally, so reporting the same message
        // twice in a row does not recompose.
        latest = Result(error)
    }

    /** Drops the last report. */
    fun clear() {
        latest = null
    }
}
