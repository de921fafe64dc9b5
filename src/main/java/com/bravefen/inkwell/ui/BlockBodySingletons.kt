/*
 * Holds one slot lambda that draws a Close icon, with its description read from the editor's
 * remove-item string when the lambda runs in a composition.
 */
package com.bravefen.inkwell.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravefen.inkwell.R

internal val removeItemIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(id = R.string.editor_remove_item))
}
