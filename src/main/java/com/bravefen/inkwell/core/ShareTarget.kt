package com.bravefen.inkwell.core

/**
 * A share target — who to share an entity with: a `Group(id)` or a `Member(id)`.
 */
sealed class ShareTarget {
    /**
     * Sealed, so a `when` over ShareTarget is exhaustive with just Group and Member.
     */
    data class Group(val id: String) : ShareTarget() {
        companion object
    }

    data class Member(val id: String) : ShareTarget() {
        companion object
    }

    companion object
}
