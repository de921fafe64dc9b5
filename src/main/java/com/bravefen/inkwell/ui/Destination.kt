package com.bravefen.inkwell.ui

/** What the board is showing: a built-in page, or the page of one label. */
sealed interface Destination {
    data object Notes : Destination
    data object Reminders : Destination
    data object Archive : Destination
    data object Trash : Destination

    /** The notes carrying the label [id], titled by its [name]. */
    data class WithLabel(val id: String, val name: String) : Destination
}
