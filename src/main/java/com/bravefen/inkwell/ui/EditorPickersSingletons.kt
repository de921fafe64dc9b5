package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravefen.inkwell.R

/**
 * Shared slot lambdas for the picker dialogs' buttons and title, held once
 * so every use gets the same instance.
 */
internal object EditorPickersSingletons {
    val pickerNextText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.picker_next)) }
    val cancelText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    /**
     * No RowScope receiver, unlike the button labels, so this fits a plain title slot.
     */
    val pickerTimeTitle: @Composable () -> Unit = { Text(stringResource(R.string.picker_time_title)) }
    val pickerSetText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.picker_set)) }
    /**
     * Shows the same cancel string as cancelText, but is a separate lambda instance.
     */
    val cancelOtherText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}
