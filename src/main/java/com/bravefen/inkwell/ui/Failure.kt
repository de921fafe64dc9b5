package com.bravefen.inkwell.ui

/**
 * Fallback shown when a [Throwable] carries no message of its own.
 */
const val FALLBACK_ERROR = "Something went wrong."

/**
 * The human-readable message for a failure: the [Throwable]'s own message when it has one,
 * otherwise the given [fallback].
 */
fun Throwable.shownAs(fallback: String = FALLBACK_ERROR): String = message ?: fallback
