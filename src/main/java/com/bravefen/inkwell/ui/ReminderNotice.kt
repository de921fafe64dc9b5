/*
 * Shows a settings prompt for whichever reminder permission is missing. Both permissions are read
 * into remembered Compose state at first composition and reread through ForegroundTransitions, so
 * returning from system settings recomposes with fresh values. The two private checks feed that
 * state, and the two private intent builders each open one system settings screen for this
 * package.
 */
package com.bravefen.inkwell.ui

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.bravefen.inkwell.R
import com.bravefen.inkwell.Reminders

/**
 * Warns when notifications are blocked or exact alarms are not allowed; both
 * checks are refreshed on foreground transitions. Each block hides itself as
 * soon as its condition clears, so once everything is healthy the notice takes
 * up no space at all.
 */
@Composable
fun ReminderNotice() {
    val context = LocalContext.current
    var notificationsOk by remember { mutableStateOf(notificationsAllowed(context)) }
    var exactOk by remember { mutableStateOf(exactAllowed(context)) }
    // The callback only writes the two state values; Compose recomposes when either one actually
    // changes, so an unchanged value causes no redraw.
    ForegroundTransitions({
        notificationsOk = notificationsAllowed(context)
        exactOk = exactAllowed(context)
    })
    if (notificationsOk && exactOk) return
    Column(
        modifier = Modifier.padding(horizontal = GUTTER, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (!notificationsOk) {
            Notice(
                tone = Tone.WARN,
                title = stringResource(R.string.reminder_notifications_blocked_title),
                body = stringResource(R.string.reminder_notifications_blocked_body),
                actionLabel = stringResource(R.string.reminder_open_settings),
                onAction = { context.startActivity(appNotificationSettings(context)) },
            )
        }
        // The exact-alarm notice appears only when notifications are allowed, so at most one
        // notice shows at a time. For example, if both are blocked, only the notifications notice
        // appears until that is cleared.
        if (notificationsOk && !exactOk) {
            Notice(
                tone = Tone.WARN,
                title = stringResource(R.string.reminder_inexact_title),
                body = stringResource(R.string.reminder_inexact_body),
                actionLabel = stringResource(R.string.reminder_allow_exact),
                onAction = { context.startActivity(exactAlarmSettings(context)) },
            )
        }
    }
}

private fun notificationsAllowed(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()

private fun exactAllowed(context: Context): Boolean {
    // When there is no AlarmManager service, the check counts as allowed, so the exact-alarm
    // notice stays hidden instead of prompting for a missing service.
    val alarms = context.getSystemService(AlarmManager::class.java) ?: return true
    return Reminders.canBeExact(alarms)
}

/**
 * NEW_TASK lets startActivity work even when LocalContext is not an Activity.
 */
private fun appNotificationSettings(context: Context): Intent =
    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * The package URI points the exact-alarm screen at this app's own entry.
 */
private fun exactAlarmSettings(context: Context): Intent =
    Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        .setData(Uri.fromParts("package", context.packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
