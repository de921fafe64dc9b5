/*
 * One checklist entry with its id, text, checked flag and position.
 */
package com.bravefen.inkwell.core

data class ChecklistItem(
    var id: String,
    var text: String,
    var checked: Boolean,
    var position: Long,
) {
    companion object
}
