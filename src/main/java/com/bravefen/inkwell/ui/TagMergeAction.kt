/*
 * Opens the merge dialog for one tag by storing TagDialog.Merge in the shared dialog state.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.MutableState
import com.bravefen.inkwell.core.Label

internal class TagMergeAction(private val tag: Label, private val dialog: MutableState<TagDialog?>) : () -> Unit {
    override fun invoke() {
        dialog.value = TagDialog.Merge(tag)
    }
}
