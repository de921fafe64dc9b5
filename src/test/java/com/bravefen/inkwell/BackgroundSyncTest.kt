/*
 * Tests, under Robolectric, how the app schedules background sync through WorkManager and what
 * SyncWorker does when it runs. Each test links the shared core to an account on a StubServer
 * process, then either drives MainActivity through ActivityScenario or calls the worker directly.
 * It then checks the state of unique work by name, core.hasPending and the next scheduled alarm.
 * WorkManager's static delegate is cleared before every test and the server process is stopped
 * after it. waitFor idles the main looper inside each poll, so work that view models post there
 * can run before the check is made.
 */
package com.bravefen.inkwell

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.NoteEdit
import com.bravefen.inkwell.ui.epochMillis
import com.bravefen.inkwell.ui.rfc3339
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.Executors

/** Background sync as the app schedules it and SyncWorker runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {
    /**
     * An empty compose rule starts no activity of its own; it finds the Compose content of
     * whatever activity a test launches, so ui can query the screens opened by
     * ActivityScenario.launch.
     */
    @get:Rule val ui = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<InkwellApplication>()
    /**
     * The `!!` throws while the test instance is built if the application has no core, so every
     * test fails before running rather than partway through.
     */
    private val core = app.core!!
    private val server = StubServer("--user", "ann@inkwell.test:pw:Ann")

    /**
     * With the delegate cleared, the next WorkManager.getInstance builds a new instance, so unique
     * work enqueued by an earlier test does not show up in states().
     */
    @Before fun freshWorkManager() = WorkManagerImpl.setDelegate(null) // Robolectric keeps statics between tests

    @After fun stopServer() = server.close()

    /**
     * Blocks the test thread until linking finishes, so every later step sees a linked core.
     */
    private fun link() = runBlocking { core.linkWithPassword(server.url, "ann@inkwell.test", "pw", "test") }

    /**
     * get() blocks on the query; the list holds one state per work item under the name and is
     * empty when nothing was ever enqueued, which the offline test relies on.
     */
    private fun states(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.state }

    /** Waits for [check], letting the main looper run what the view models posted to it meanwhile. */
    private fun waitFor(check: () -> Boolean) = ui.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

    /** One run of the worker as WorkManager starts it. */
    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        // Built by hand with a run attempt of 0; the progress and foreground updaters throw, so a
        // worker that reports progress or asks to run in the foreground fails the run.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), app.workManagerConfiguration.workerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        // doWork is called directly, so the result is exactly what the worker returns, with no
        // constraints, retries or backoff from WorkManager.
        return runBlocking { SyncWorker(app, params).doWork() }
    }

    private fun launch() = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))

    @Test
    fun whileLinkedAndAutomaticThePeriodicSyncIsScheduledAndSwitchingOffCancelsIt() {
        link()
        // Exactly one ENQUEUED item means that launching while linked, with automatic sync on,
        // scheduled the periodic work once.
        launch().use { waitFor { states("inkwell-periodic-sync") == listOf(WorkInfo.State.ENQUEUED) } }

        // Written before the second launch, so that launch sees automatic sync off and must cancel
        // the item it scheduled before.
        SyncSettings(app).automatic = false
        launch().use { waitFor { states("inkwell-periodic-sync") == listOf(WorkInfo.State.CANCELLED) } }
    }

    private fun shown(text: String) = ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Writes [body] as a new note on the board, as a user does, and waits for the badge to say it is unsent. */
    private fun ActivityScenario<MainActivity>.write(body: String) {
        val newNote = app.getString(R.string.compose_open)
        waitFor { ui.onAllNodesWithContentDescription(newNote).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription(newNote).performClick()
        waitFor { ui.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        ui.onNode(hasSetTextAction()).performTextInput(body)
        // Lets the typed text reach the editor's state before back is pressed; otherwise leaving
        // could save an empty note.
        ui.waitForIdle()
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Both must hold: the core has the unsent note and the board's badge reports it, so the
        // write went through the editor's save path.
        waitFor { core.hasPending() && shown(app.getString(R.string.sync_badge_unsent)) }
    }

    @Test
    fun comingBackWithAChangeWrittenBeforeLeavingSyncsIt() {
        link()
        launch().use { scenario ->
            waitFor { shown(app.getString(R.string.sync_badge_on)) }
            scenario.write("written before leaving")
            // Moving to CREATED stops the activity, the same as the user leaving the app.
            scenario.moveToState(Lifecycle.State.CREATED)
            // Only the return may send it: the push enqueued on leaving is called off, and nothing was sent yet.
            WorkManager.getInstance(app).cancelUniqueWork("inkwell-push-pending").result.get()
            // Confirms nothing was sent before the return, so any later send must come from
            // resuming.
            assertTrue(core.hasPending())
            // Resuming is the only trigger left, so pending changes clearing proves the return
            // itself syncs.
            scenario.moveToState(Lifecycle.State.RESUMED)
            waitFor { !core.hasPending() }
        }
    }

    @Test
    fun leavingTheAppWithUnsentChangesEnqueuesThePush() {
        link()
        server.close() // offline: the sync on arrival fails, so the change stays unsent
        val scenario = launch()
        scenario.write("written offline")
        // Waits a second so that any push enqueued by the write itself would show; an empty list
        // means writing alone enqueues nothing.
        Thread.sleep(1000)
        assertTrue(states("inkwell-push-pending").isEmpty())

        scenario.moveToState(Lifecycle.State.CREATED)
        // Leaving with unsent changes is what enqueues the push work.
        waitFor { states("inkwell-push-pending").isNotEmpty() }
        scenario.close()
    }

    @Test
    fun theWorkerSyncsAndPlansRemindersButSkipsWhileAutomaticIsOff() {
        link()
        val note = core.createNote(NoteDraft("call Bob", null))
        // A reminder two hours ahead keeps the alarm in the future and distinct from now.
        val at = LocalDateTime.now().plusHours(2).rfc3339()
        core.updateNote(note.id, listOf(NoteEdit.RemindAt(at)))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        SyncSettings(app).automatic = false
        // With automatic sync off the worker still reports success but sends nothing, so the note
        // stays pending.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(core.hasPending())

        SyncSettings(app).automatic = true
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertFalse(core.hasPending())
        // epochMillis converts the same RFC 3339 string, so the alarm must fire at exactly the
        // reminder's instant.
        assertEquals(epochMillis(at), alarms.peekNextScheduledAlarm()?.triggerAtMs)
    }
}
