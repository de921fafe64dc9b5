/*
 * Turns the core's reminder notes into notifications and a single wake-up alarm. On each refresh
 * it reads the notes, drops stored keys whose reminders no longer exist, shows every due reminder
 * not yet recorded, writes the record back and then sets one alarm for the soonest future
 * reminder. The record lives in Announced, which also holds the primed and asked flags that the
 * prompt methods use. A key joins note id and remind time, so moving a reminder to a new time
 * makes it count as new. The complete and snooze methods change the reminder in the core and then
 * clear its notification.
 */
package com.bravefen.inkwell

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.ui.SNOOZE_HOUR
import com.bravefen.inkwell.ui.epochMillis

/**
 * Keeps reminder notifications in line with what is due.
 *
 * Two jobs, one place:
 *
 * - [refresh] reconciles what is shown with what is actually due, announcing
 *   each due reminder at most once.
 * - [scheduleNext] arranges one alarm for the soonest future reminder.
 */
object Reminders {

    /** Intent extra naming the note, read back by the action receiver. */
    const val EXTRA_NOTE_ID = "note_id"

    /** Reminders overdue by more than this are not announced. */
    private const val MISSED_WINDOW_MS = 24 * 60 * 60 * 1000L

    /** Bring the shown notifications into line with what is actually due. */
    fun refresh(context: Context, core: Inkwell) {
        ReminderNotification.ensureChannel(context)
        // If the notes cannot be read, the method returns before writing the record or scheduling
        // an alarm, so both stay as they were.
        val result = runCatching { core.reminderNotes() }
        result.onFailure { Log.w(TAG, "could not read reminders", it) }
        if (result.isFailure) return

        // This cannot throw, because the failure case has already returned.
        val notes = result.getOrThrow()
        val now = System.currentTimeMillis()
        val seen = Announced(context)

        // Keep only keys of reminders that still exist, so the record cannot
        // grow without bound.
        val live = notes.mapNotNull { it.key() }.toSet()
        // The intersection drops keys for deleted or moved reminders. For example, a record of
        // {a@T1, b@T2} with live keys {a@T1, b@T3} leaves {a@T1}, so b@T3 is announced once it
        // falls due.
        val remaining = seen.keys().intersect(live).toMutableSet()

        // A note with no time maps to Long.MAX_VALUE and is never due. The test is <= now, while
        // scheduleNext uses > now with the same value, so each reminder falls on exactly one side.
        val due = notes.filter { (it.at() ?: Long.MAX_VALUE) <= now }

        // On the first run, the whole backlog that is already due is recorded silently rather than
        // announced all at once.
        if (!seen.primed) {
            // Not primed yet: record everything already due without notifying.
            due.forEach { note -> note.key()?.let(remaining::add) }
        } else {
            for (note in due) {
                val key = note.key() ?: continue
                // Lateness is measured from the same now that picked the due notes, so it is never
                // negative.
                val lateness = now - (note.at() ?: continue)
                if (key in remaining) continue // already announced
                // With a 24-hour window, a reminder due 25 hours ago (lateness 90,000,000 ms
                // against 86,400,000) is skipped and left unrecorded.
                if (lateness > MISSED_WINDOW_MS) continue // too stale to be useful
                // A key is added only when show reports success.
                if (ReminderNotification.show(context, note)) remaining.add(key)
                // If the system declined we do not record it, so it is retried.
            }
        }
        // The saved set holds the surviving old keys plus the newly announced ones.
        seen.write(remaining)

        // The alarm is computed from the same notes and time, with no second read from the core.
        scheduleNext(context, notes, now)
    }

    /**
     * Decide whether to offer enabling notifications.
     *
     * Returns true only when notifications are disabled, the user has not
     * already been asked, and there is at least one reminder.
     */
    fun promptToNotifyDue(context: Context, core: Inkwell): Boolean {
        // The local checks run first, and the core is read only when both pass. A read failure
        // counts as having no reminders.
        if (Announced(context).askedToNotify) return false
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        return runCatching { core.reminderNotes().isNotEmpty() }.getOrDefault(false)
    }

    /** Record that the prompt was shown, whatever the answer, so it is not shown again. */
    fun markPromptShown(context: Context) = Announced(context).markAsked()

    /** Mark a reminder done and clear its notification. */
    fun complete(context: Context, core: Inkwell, noteId: String) {
        // The notification is dismissed even when the core call fails.
        runCatching { core.completeReminder(noteId) }
            .onFailure { Log.w(TAG, "could not complete reminder", it) }
        ReminderNotification.dismiss(context, noteId)
    }

    /** Snooze a reminder and clear its notification. */
    fun snooze(context: Context, core: Inkwell, noteId: String) {
        // Dismissal happens regardless of whether snoozing succeeded.
        runCatching { core.snoozeReminder(noteId, SNOOZE_HOUR) }
            .onFailure { Log.w(TAG, "could not snooze reminder", it) }
        ReminderNotification.dismiss(context, noteId)
    }

    private fun scheduleNext(context: Context, notes: List<Note>, now: Long) {
        // Without an AlarmManager, nothing is scheduled or cancelled.
        val alarms = context.getSystemService(AlarmManager::class.java) ?: return
        val intent = Intent(context, ReminderReceiver::class.java)
            .setAction(ReminderReceiver.ACTION_DUE)
        // The same receiver, action and request code give the same PendingIntent every time.
        // Setting an alarm therefore replaces the earlier one, and cancel reaches it.
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // Only strictly future times count. For example, with now = 1000 and times [900, 1500,
        // 1200], the alarm is set for 1200.
        val next = notes.mapNotNull { it.at() }
            .filter { it > now }
            .minOrNull()

        // When no reminder lies ahead, any pending alarm is cancelled.
        if (next == null) {
            alarms.cancel(pending)
            return
        }
        try {
            // An exact alarm is requested only when the check allows it. Otherwise an inexact
            // alarm is used, which may also fire while the device is idle.
            if (canBeExact(alarms)) {
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending)
            } else {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending)
            }
        } catch (t: Throwable) {
            // Scheduling must never crash the caller; fall back to an inexact alarm.
            Log.w(TAG, "exact alarm refused, falling back to inexact", t)
            // A failure of the fallback is swallowed.
            runCatching { alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending) }
        }
    }

    /**
     * Exactness is granted, not assumed. From Android 12 an app may be denied
     * exact alarms, so check before asking for one.
     */
    fun canBeExact(alarms: AlarmManager): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()

    /**
     * This is null when the note has no remind time or when the conversion yields none.
     */
    private fun Note.at(): Long? = remindAt?.let(::epochMillis)

    /**
     * The key combines the note id with the string form of remindAt.
     */
    private fun Note.key(): String? = remindAt?.let { "$id@$it" }

    private const val TAG = "InkwellReminders"
}
