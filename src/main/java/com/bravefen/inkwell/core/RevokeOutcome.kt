/*
 * Represents the possible results of a revoke as a sealed hierarchy; only Failed carries a reason
 * string.
 */
package com.bravefen.inkwell.core

/**
 * Outcome of a best-effort revoke.
 */
sealed class RevokeOutcome {
    companion object;
    object Revoked: RevokeOutcome()

    object Skipped: RevokeOutcome()

    object Unsupported: RevokeOutcome()

    data class Failed(
        val reason: kotlin.String
    ) : RevokeOutcome() {
        companion object
    }

}
