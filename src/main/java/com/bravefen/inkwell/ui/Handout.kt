/*
 * Because T is covariant, Failed, typed as Handout<Nothing>, can stand in for any Handout<T>.
 */
package com.bravefen.inkwell.ui

/**
 * Outcome of a handout: the [Ready] value, or a [Failed] message to display.
 */
sealed interface Handout<out T> {

  data class Ready<T>(val value: T) : Handout<T>

  data class Failed(val message: String) : Handout<Nothing>
}
