package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravefen.inkwell.R

/**
 * Slot lambdas for [SyncScreen] that capture no state, kept as singletons so
 * the same instance is reused on every recomposition.
 */
internal object SyncScreenSingletons {
    internal val syncTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.sync_title))
    }

    /**
     * The RowScope receiver suits slots such as a Button's content. The text is looked up during
     * composition, so it follows locale changes.
     */
    internal val syncNow: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.sync_now))
    }

    internal val syncDisconnect: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.sync_disconnect))
    }
}
