/*
 * Opens the colour dialog for one tag by storing TagDialog.Colour in the shared dialog state.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.MutableState
import com.bravefen.inkwell.core.Label

internal class TagColourAction(private val tag: Label, private val dialog: MutableState<TagDialog?>) : () -> Unit {
    override fun invoke() {
        dialog.value = TagDialog.Colour(tag)
    }
}
