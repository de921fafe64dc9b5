/*
 * Both lambdas draw the same filled Close icon; only the string resource read for the
 * accessibility description differs.
 */
package com.bravefen.inkwell.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravefen.inkwell.R

internal val attachRemoveIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(id = R.string.attach_remove))
}

/**
 * This is kept apart from attachRemoveIcon so the preview can have its own description text.
 */
internal val previewRemoveIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(id = R.string.preview_remove))
}
