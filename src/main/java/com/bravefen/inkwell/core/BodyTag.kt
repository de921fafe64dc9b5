package com.bravefen.inkwell.core

/** One tag reference inside a body: its line, its start and end offsets, and
 * its name. */
data class BodyTag(
    var line: UInt,
    var start: UInt,
    var end: UInt,
    var name: String,
) {
    /**
     * Empty companion, so extension members can be declared on BodyTag.Companion.
     */
    companion object
}
