/*
 * Top-level icon and text lambdas for board controls; each icon takes its content description from
 * a string resource so screen readers announce the action, and callers reuse the same lambda value
 * across recompositions.
 */
package com.bravefen.inkwell.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravefen.inkwell.R

internal val composeOpenIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(id = R.string.compose_open))
}

internal val navOpenIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Menu, contentDescription = stringResource(id = R.string.nav_open))
}

internal val searchClearIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(id = R.string.search_clear))
}

/**
 * This is a visible Text rather than an icon, so its string is displayed instead of only being
 * announced.
 */
internal val syncTitleText: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.sync_title))
}

/**
 * This is the only entry that overrides tint, using the theme's onSurfaceVariant color instead of
 * the Icon's default content color.
 */
internal val tagsManageIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = stringResource(id = R.string.tags_manage),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
