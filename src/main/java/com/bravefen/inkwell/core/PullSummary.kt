package com.bravefen.inkwell.core

/**
 * Aggregate result of a pull. `cursor` is the resume marker to persist
 * on success.
 *
 * `clobberedDirty` counts inbound note+label rows that overwrote an
 * unpushed-local dirty row.
 */
data class PullSummary(
    var pages: kotlin.ULong,
    var notesApplied: kotlin.ULong,
    var notesDeleted: kotlin.ULong,
    var labelsApplied: kotlin.ULong,
    var labelsDeleted: kotlin.ULong,
    var cursor: kotlin.Long,
    var clobberedDirty: kotlin.ULong,
    /** Image blobs downloaded during this pull. */
    var blobsDownloaded: kotlin.ULong,
    /** Image-blob downloads that failed during this pull. */
    var blobsFailed: kotlin.ULong,
) {
    /**
     * The empty companion object lets extension functions be declared on PullSummary.Companion,
     * since a data class gains no companion unless one is written.
     */
    companion object
}
