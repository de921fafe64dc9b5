package com.bravefen.inkwell

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bravefen.inkwell.core.Note

/**
 * How a due reminder reaches the user: it either posts a notification
 * or reports that it could not.
 */
object ReminderNotification {
    /**
     * The builder posts to this id, so it must match the channel created in ensureChannel.
     */
    private const val CHANNEL = "reminders"
    private const val TAG = "InkwellReminders"

    /**
     * Make sure the channel exists. Creating a channel that already
     * exists changes nothing.
     */
    fun ensureChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL,
            context.getString(R.string.reminder_channel),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.reminder_channel_description)
        }
        // With no notification service, no channel is created and nothing is reported.
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(channel)
    }

    /**
     * Post [note] as a due reminder and report whether it was posted.
     */
    fun show(context: Context, note: Note): Boolean {
        val notifier = NotificationManagerCompat.from(context)
        // Returns false before building anything when notifications are turned off for the app.
        if (!notifier.areNotificationsEnabled()) return false

        // The body is shown only if it is non-blank and not just the title again; otherwise the
        // notification has a title alone.
        val text = note.body.trim().takeIf { it.isNotEmpty() && it != note.displayTitle }

        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(note.displayTitle)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(openIntent(context, note))
            .addAction(0, context.getString(R.string.reminder_done), action(context, note, ReminderReceiver.ACTION_DONE))
            .addAction(0, context.getString(R.string.reminder_snooze_hour), action(context, note, ReminderReceiver.ACTION_SNOOZE))
            .apply {
                text?.let { setContentText(it).setStyle(NotificationCompat.BigTextStyle().bigText(it)) }
            }

        return try {
            // One reminder per note; firing again replaces rather than stacking.
            notifier.notify(note.id.hashCode(), builder.build())
            true
        } catch (e: Throwable) {
            Log.w(TAG, "could not post reminder", e)
            false
        }
    }

    /** Lift a fired notification once the reminder is gone. */
    fun dismiss(context: Context, noteId: String) {
        // Uses the same id as show, the hash of the note id, so it cancels that note's
        // notification.
        NotificationManagerCompat.from(context).cancel(noteId.hashCode())
    }

    /** Tapping the notification opens the note. */
    private fun openIntent(context: Context, note: Note): PendingIntent =
        PendingIntent.getActivity(
            context,
            note.id.hashCode(),
            Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(Reminders.EXTRA_NOTE_ID, note.id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * The request code pairs the note with the action, so done and snooze never overwrite each
     * other's intent. FLAG_UPDATE_CURRENT refreshes the extras on a reused one.
     */
    private fun action(context: Context, note: Note, what: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            // One request code per note and action.
            (note.id + what).hashCode(),
            Intent(context, ReminderReceiver::class.java)
                .setAction(what)
                .putExtra(Reminders.EXTRA_NOTE_ID, note.id),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
