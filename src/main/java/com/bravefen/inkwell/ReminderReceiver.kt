package com.bravefen.inkwell

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the reminder alarms and the actions on the resulting
 * notification.
 *
 * Three things arrive here: a reminder coming due, and the "done" and
 * "snooze" taps on its notification. All of them end the same way, with
 * the queue re-armed from the database.
 *
 * The core lives in [InkwellApplication]; while it is not open there is
 * nothing to do.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Both early returns come before goAsync, so the broadcast simply ends.
        val app = context.applicationContext as? InkwellApplication ?: return
        val core = app.core ?: return
        val action = intent.action
        val noteId = intent.getStringExtra(Reminders.EXTRA_NOTE_ID)
        // The application context is captured for use after onReceive has returned.
        val appContext = context.applicationContext

        // goAsync keeps the broadcast alive until the work on the IO
        // dispatcher has finished.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // ACTION_DUE and any other action only re-arm. With no note id, complete or snooze
                // is skipped, but the refresh still runs.
                when (action) {
                    ACTION_DONE -> noteId?.let { Reminders.complete(appContext, core, it) }
                    ACTION_SNOOZE -> noteId?.let { Reminders.snooze(appContext, core, it) }
                }
                Reminders.refresh(appContext, core)
            } catch (e: Exception) {
                Log.w(TAG, "reminder broadcast failed: $action", e)
            } finally {
                // Runs on every path; otherwise the broadcast stays held until the system gives up
                // on it.
                pending.finish()
            }
        }
    }

    companion object {
        private const val TAG = "InkwellReminders"

        const val ACTION_DUE = "com.bravefen.inkwell.REMINDER_DUE"
        const val ACTION_DONE = "com.bravefen.inkwell.REMINDER_DONE"
        const val ACTION_SNOOZE = "com.bravefen.inkwell.REMINDER_SNOOZE"
    }
}
