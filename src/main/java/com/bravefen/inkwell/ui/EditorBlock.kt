package com.bravefen.inkwell.ui

import androidx.compose.ui.text.input.TextFieldValue

/**
 * One block of the note while it is being edited: a plain paragraph, or a checklist line.
 */
internal data class EditorBlock(val id: Long, val value: TextFieldValue, val checked: Boolean?) {
    /**
     * Null checked means a plain paragraph; non-null means a checklist line, ticked or not.
     */
    val isTask get() = checked != null
}
