package com.bravefen.inkwell.core

/**
 * The owner of an entity shared in from elsewhere — who shared it and their display label.
 */
data class SharedBy(
    var id: String,
    var displayName: String,
) {
    /**
     * Fields are var and feed equals/hashCode, so changing one breaks hashed-set lookups.
     */
    companion object
}
