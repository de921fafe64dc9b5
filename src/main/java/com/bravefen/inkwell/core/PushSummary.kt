package com.bravefen.inkwell.core

/**
 * Aggregate outcome of a full push. `errors` are human-readable per-batch
 * failures.
 */
data class PushSummary(
    var batches: kotlin.ULong,
    var sent: kotlin.ULong,
    var created: kotlin.ULong,
    var applied: kotlin.ULong,
    var kept: kotlin.ULong,
    var noop: kotlin.ULong,
    var rejected: kotlin.ULong,
    var errors: List<kotlin.String>,
    /** Image blobs uploaded during this push. */
    var uploaded: kotlin.ULong,
    /** Image blob uploads that failed during this push. */
    var uploadFailed: kotlin.ULong,
) {
    /**
     * The empty companion object gives PushSummary.Companion as a target for extension functions.
     */
    companion object
}
