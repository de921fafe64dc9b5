/*
 * Mutable data class holding an account's id, email and display name.
 */
package com.bravefen.inkwell.core

data class Identity (
        var id: kotlin.String, 
        var email: kotlin.String, 
        var displayName: kotlin.String
) {
    companion object
}
