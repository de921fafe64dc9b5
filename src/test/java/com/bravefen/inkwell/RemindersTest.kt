/*
 * Tests Reminders.refresh, the notifications it posts, the Done, Snooze and tap intents on them,
 * and the alarm MainActivity plans when it comes to the front. Reminders are notes made in the
 * shared core with a RemindAt edit, plus a Recurrence edit when given. The shadow
 * NotificationManager and AlarmManager are then inspected. As the backlog test shows, a reminder
 * already due at the first refresh is not announced, so most tests call refresh once before making
 * due reminders.
 */
package com.bravefen.inkwell

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.NoteEdit
import com.bravefen.inkwell.ui.epochMillis
import com.bravefen.inkwell.ui.rfc3339
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime

/** Due reminders become notifications, their actions reach the core, and one alarm waits for the next. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /**
     * Only the tap test uses this rule, to find the editor in the activity it launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<InkwellApplication>()
    private val core = app.core!!
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * A negative minutes value makes the reminder already due, for example -1 for one minute ago;
     * the recurrence edit is added only when one is given, and the updated note is returned.
     */
    private fun reminder(body: String, minutes: Long, recurrence: String? = null): Note {
        val at = LocalDateTime.now().plusMinutes(minutes).rfc3339()
        val note = core.createNote(NoteDraft(body, null))
        return core.updateNote(note.id, listOfNotNull(NoteEdit.RemindAt(at), recurrence?.let(NoteEdit::Recurrence)))
    }

    /**
     * single throws when no notification, or more than one, has the title, so each call also
     * checks that a reminder was not posted twice.
     */
    private fun posted(title: String): Notification =
        notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
     * round so broadcasts from sent pending intents get handled.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Both `!!` throw if the note has no reminder or epochMillis cannot read it, which fails the
     * test instead of comparing against null.
     */
    private fun at(id: String) = epochMillis(core.getNote(id).remindAt!!)!!

    @Test
    fun aDueReminderIsAnnouncedOnceAndTheNextAlarmIsSet() {
        Reminders.refresh(app, core) // the first run: nothing is due yet
        reminder("Call the plumber\nabout the leak", -1)
        val later = reminder("Water the plants", 90)
        Reminders.refresh(app, core)

        // The title is the body's first line and the text is the whole body, so "Call the
        // plumber\nabout the leak" gives the title "Call the plumber".
        val shown = posted("Call the plumber")
        assertEquals("Call the plumber\nabout the leak", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(
            listOf(app.getString(R.string.reminder_done), app.getString(R.string.reminder_snooze_hour)),
            shown.actions.map { it.title.toString() },
        )
        // Only the reminder that is due gets posted; the one 90 minutes ahead waits for the alarm.
        assertEquals(1, notifications.allNotifications.size)
        assertEquals(at(later.id), alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        // Announced once: cleared, it is not posted again.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        Reminders.refresh(app, core)
        assertTrue(notifications.allNotifications.isEmpty())

        // Nothing ahead: the alarm is cancelled.
        core.updateNote(later.id, listOf(NoteEdit.ClearRemindAt))
        Reminders.refresh(app, core)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    /**
     * The first refresh finds a reminder due five minutes ago and stays silent. The second,
     * although no longer the first run, skips one made 1500 minutes (25 hours) late. No
     * notification is ever posted.
     */
    @Test
    fun theFirstRunsBacklogIsSilentAndADayLateReminderIsSkipped() {
        reminder("Backlog", -5)
        Reminders.refresh(app, core)
        reminder("Missed yesterday", -25 * 60)
        Reminders.refresh(app, core)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun doneAndSnoozeOnTheNotificationReachTheCoreAndClearIt() {
        Reminders.refresh(app, core)
        val daily = reminder("Stretch", -1, "daily")
        val once = reminder("Pay the rent", -2)
        Reminders.refresh(app, core)
        val dailyAt = at(daily.id)
        val start = System.currentTimeMillis()

        // Action 0 is Done and action 1 is Snooze for an hour, the order the first test asserts.
        posted("Stretch").actions[0].actionIntent.send()
        posted("Pay the rent").actions[1].actionIntent.send()
        // Waits until both notifications are gone and both reminders have moved: the daily one off
        // its old time, the one-off to after start.
        waitFor { notifications.allNotifications.isEmpty() && at(daily.id) != dailyAt && at(once.id) > start }

        // Done on a daily reminder moves it one day on: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(dailyAt + 24 * 60 * 60 * 1000L, at(daily.id))
        // Snoozing puts the reminder about an hour after start; the accepted window is 3,300,000
        // to 3,660,000 ms.
        assertTrue(at(once.id) - start in 55 * 60_000L..61 * 60_000L)
    }

    @Test
    fun tappingTheNotificationOpensTheNoteInTheEditor() {
        Reminders.refresh(app, core)
        reminder("Renew the passport", -1)
        Reminders.refresh(app, core)
        // The shadow exposes the intent wrapped in the content pending intent, so it can be
        // launched directly as a tap would.
        val open = shadowOf(posted("Renew the passport").contentIntent).savedIntent

        ActivityScenario.launch<MainActivity>(open).use {
            // The editor's back button together with the note's text shows that the tap opened
            // this very note in the editor.
            compose.waitUntil(10_000) {
                compose.onAllNodesWithContentDescription(app.getString(R.string.editor_back)).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodesWithText("Renew the passport", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun comingToTheFrontPlansTheAlarmAndAsksForNotificationsOnce() {
        // With notifications blocked, the first launch has a reason to ask for permission.
        notifications.setNotificationsEnabled(false)
        val soon = reminder("Dentist", 30)

        val first = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        waitFor { alarms.peekNextScheduledAlarm() != null && shadowOf(first.get()).lastRequestedPermission != null }
        assertEquals(at(soon.id), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(first.get()).lastRequestedPermission.requestedPermissions.toList())
        first.pause().stop().destroy()

        // Cancels the planned alarm, so the next wait passes only if the second launch plans it
        // again.
        app.getSystemService(AlarmManager::class.java)!!.cancel(alarms.peekNextScheduledAlarm()!!.operation!!)
        val second = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        waitFor { alarms.peekNextScheduledAlarm() != null }
        // The second activity asks nothing, so the first ask is remembered across activity
        // instances.
        assertNull(shadowOf(second.get()).lastRequestedPermission)
        second.pause().stop().destroy()
    }
}
