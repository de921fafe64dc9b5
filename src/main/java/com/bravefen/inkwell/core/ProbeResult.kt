package com.bravefen.inkwell.core

/**
 * The result of probing an instance: the base URL, identity metadata
 * (nullable when the instance does not provide it), and the compatibility
 * assessment.
 */
data class ProbeResult (
    var baseUrl: kotlin.String,
    var siteName: kotlin.String?,
    var version: kotlin.String?,
    var trashRetentionDays: kotlin.UInt?,
    var compatibility: Compatibility
) {
    /**
     * Empty companion; extension functions on ProbeResult.Companion read as ProbeResult.name(...)
     * calls.
     */
    companion object
}
