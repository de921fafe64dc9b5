/*
 * Holds a share group's id, name and unsigned member count.
 */
package com.bravefen.inkwell.core

/** A share-group. */
data class ShareGroup(
    var id: kotlin.String,
    var name: kotlin.String,
    var memberCount: kotlin.UInt,
) {
    companion object
}
