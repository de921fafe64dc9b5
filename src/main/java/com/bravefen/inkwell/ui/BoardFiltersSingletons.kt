/*
 * Provides text-label slot lambdas for filter controls; each shows one string resource that is
 * resolved at composition time.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravefen.inkwell.R

/**
 * The RowScope receiver lets this be passed where a row-content lambda is expected; the body never
 * uses the receiver.
 */
internal val clearFiltersLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.filters_clear))
}

internal val hasAttachmentLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.filters_has_attachment))
}

internal val sharedWithMeLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(id = R.string.filters_shared_with_me))
}

/**
 * This has the same text and receiver type as clearFiltersLabel, but it is held as a separate
 * value.
 */
internal val sheetClearFiltersLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.filters_clear))
}
