/*
 * Mutable label record whose usage count and last-used value may be null.
 */
package com.bravefen.inkwell.core

data class Label (
    var id: String,
    var name: String,
    var color: String,
    var count: Long?,
    var lastUsed: String?
)

{
    companion object
}
