/*
 * Holds the fixed slot content that the tags screen can pass to Compose components: a title, a
 * create label, a more-options icon, and button content for the rename, merge and colour dialogs,
 * where the two confirm slots are empty.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravefen.inkwell.R

/**
 * Slot lambdas for [TagsScreen] that capture no state, kept as singletons so
 * the same instance is reused on every recomposition.
 */
internal object TagsScreenSingletons {
    internal val tagsTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.tags_title))
    }

    internal val tagsCreate: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tags_create))
    }

    /**
     * This content is only an icon, so its description string is what accessibility services read
     * out.
     */
    internal val tagsActions: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = stringResource(R.string.tags_actions),
        )
    }

    internal val tagsRenameConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tags_rename_confirm))
    }

    /**
     * It shows the same cancel string as the merge and colour cancel slots, but each of the three
     * is a separate instance.
     */
    internal val cancelRenameDialog: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * The body is empty, so whatever hosts this slot renders no content in it.
     */
    internal val noMergeConfirm: @Composable () -> Unit = {}

    internal val cancelMergeDialog: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * It is empty in the same way as noMergeConfirm.
     */
    internal val noColourConfirm: @Composable () -> Unit = {}

    internal val cancelColourDialog: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
}
