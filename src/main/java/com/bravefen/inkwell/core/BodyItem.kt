package com.bravefen.inkwell.core

/**
 * One item of a note body: its line, its text and whether it is checked.
 */
data class BodyItem(
    var line: UInt,
    var text: String,
    var checked: Boolean,
) {
    /**
     * Empty companion, so extension members can be declared on BodyItem.Companion.
     */
    companion object
}
