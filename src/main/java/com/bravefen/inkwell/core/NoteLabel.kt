package com.bravefen.inkwell.core

/**
 * A label applied to a note.
 * [viaTag] tells whether the label arrived via a tag mapping.
 */
data class NoteLabel (
    var id: kotlin.String,
    var name: kotlin.String,
    var color: kotlin.String,
    var viaTag: kotlin.Boolean
) {
    /**
     * Empty, but gives NoteLabel.Companion as a target for extension functions.
     */
    companion object
}
