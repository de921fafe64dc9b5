package com.bravefen.inkwell.core

/**
 * The client's verdict on a probed server.
 */
sealed class Compatibility {
    object Ok : Compatibility()

    /**
     * Usable, but without the optional features named in unavailable.
     */
    data class Degraded(
        val `unavailable`: List<kotlin.String>,
    ) : Compatibility() {
        companion object
    }

    data class Incompatible(
        val `reason`: kotlin.String,
        val `clientMustUpdate`: kotlin.Boolean,
    ) : Compatibility() {
        companion object
    }

    companion object
}
