/*
 * Mutable record of a member's id, display name and email.
 */
package com.bravefen.inkwell.core

data class Member(
    var id: String,
    var displayName: String,
    var email: String
)

{
    companion object
}
