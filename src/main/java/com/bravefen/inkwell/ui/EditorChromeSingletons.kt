package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.bravefen.inkwell.R

/**
 * Shared slot lambdas for the editor chrome, held once so every use
 * gets the same instance.
 */
internal object EditorChromeSingletons {
    /** Empty content slot. */
    val emptyContent: @Composable () -> Unit = {}

    /** Reminder icon. */
    val reminderIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Notifications,
            contentDescription = stringResource(R.string.editor_reminder),
        )
    }

    /** "Add checklist" icon. */
    val checklistIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = stringResource(R.string.editor_add_checklist),
        )
    }

    /** "Attach" icon. */
    val attachIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_attach),
            contentDescription = stringResource(R.string.editor_attach),
        )
    }

    /** "Done" icon. */
    val doneIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.editor_done),
        )
    }

    /** "More" icon. */
    val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = stringResource(R.string.editor_more),
        )
    }

    /** Remove-label icon. */
    val removeLabelIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.editor_remove_label),
        )
    }

    /** Reminder "done" button label. */
    val reminderDoneText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reminder_done))
    }

    /** Reminder snooze-by-an-hour button label. */
    val snoozeHourText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reminder_snooze_hour))
    }

    /** Reminder snooze-by-a-day button label. */
    val snoozeDayText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reminder_snooze_day))
    }
}
