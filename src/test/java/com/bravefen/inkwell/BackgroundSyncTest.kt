package com.bravefen.inkwell

import android.app.AlarmManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.NoteEdit
import com.bravefen.inkwell.ui.epochMillis
import com.bravefen.inkwell.ui.rfc3339
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime

/** Background sync as the app schedules it and WorkManager runs SyncWorker, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {
    private val app = ApplicationProvider.getApplicationContext<InkwellApplication>()
    private val core = app.core!!
    private val server = StubServer("--user", "ann@inkwell.test:pw:Ann")

    @Before fun freshWorkManager() = WorkManagerImpl.setDelegate(null) // Robolectric keeps statics between tests

    @After fun stopServer() = server.close()

    private fun link() = runBlocking { core.linkWithPassword(server.url, "ann@inkwell.test", "pw", "test") }

    private fun states(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.state }

    private fun waitFor(check: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /** Robolectric's connectivity never reports a network on its own: report one to WorkManager's watchers. */
    private fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build()
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, caps) }
    }

    private fun launch() = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))

    @Test
    fun whileLinkedAndAutomaticThePeriodicSyncIsScheduledAndSwitchingOffCancelsIt() {
        link()
        launch().close()
        waitFor { states("inkwell-periodic-sync") == listOf(WorkInfo.State.ENQUEUED) }

        SyncSettings(app).automatic = false
        launch().close()
        waitFor { states("inkwell-periodic-sync") == listOf(WorkInfo.State.CANCELLED) }
    }

    @Test
    fun leavingTheAppWithUnsentChangesEnqueuesThePush() {
        link()
        server.close() // offline: the sync on arrival fails, so the change stays unsent
        core.createNote(NoteDraft("written offline", null))
        val scenario = launch()
        Thread.sleep(1000)
        assertTrue(states("inkwell-push-pending").isEmpty())

        scenario.moveToState(Lifecycle.State.CREATED)
        waitFor { states("inkwell-push-pending").isNotEmpty() }
    }

    @Test
    fun theWorkerSyncsAndPlansRemindersButSkipsWhileAutomaticIsOff() {
        link()
        val note = core.createNote(NoteDraft("call Bob", null))
        val at = LocalDateTime.now().plusHours(2).rfc3339()
        core.updateNote(note.id, listOf(NoteEdit.RemindAt(at)))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        SyncSettings(app).automatic = false
        SyncSchedule.pushSoon(app)
        waitFor { online(); states("inkwell-push-pending") == listOf(WorkInfo.State.SUCCEEDED) }
        assertTrue(core.hasPending())

        SyncSettings(app).automatic = true
        SyncSchedule.pushSoon(app)
        waitFor { online(); states("inkwell-push-pending") == listOf(WorkInfo.State.SUCCEEDED) && !core.hasPending() }
        assertEquals(epochMillis(at), alarms.peekNextScheduledAlarm()?.triggerAtMs)
    }
}
