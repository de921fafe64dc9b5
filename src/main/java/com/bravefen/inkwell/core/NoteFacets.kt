package com.bravefen.inkwell.core

/**
 * Structured query facets. q is free text; label filters by label ids;
 * hasAttachment filters by whether the note carries attachments;
 * createdAfter / createdBefore bound the note's creation time;
 * shared filters by share direction. Null fields are unset.
 */
data class NoteFacets (
    var q: kotlin.String?,
    var `label`: List<kotlin.String>?,
    var hasAttachment: kotlin.Boolean?,
    var createdAfter: kotlin.String?,
    var createdBefore: kotlin.String?,
    var shared: kotlin.String?
) {
    /**
     * Empty on purpose, so extension functions declared on NoteFacets.Companion can be called as
     * NoteFacets.name(...) without editing this class.
     */
    companion object
}
