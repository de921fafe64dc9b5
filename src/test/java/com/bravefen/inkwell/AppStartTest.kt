/*
 * Starts MainActivity under Robolectric the ways the app is entered: launcher, text share, file
 * share and text selection. Each test checks both the Compose screen and what the native store
 * saved. Each test launches through launch, which records the ActivityScenario so @After closes
 * it, then polls with waitFor, which idles the main looper before each check because view models
 * post results there. stored() reads notes straight from app.core. A second class puts a file
 * where the store's folder belongs and expects the unavailable screen with core left null.
 */
package com.bravefen.inkwell

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravefen.inkwell.core.NoteQuery
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowPendingIntent
import java.io.File
import java.lang.ref.WeakReference

/** The app as the launcher, a share sheet, a text selection and the store start it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The empty rule starts no activity itself. ActivityScenario starts it, and the rule only
     * finds and waits on the Compose content on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<InkwellApplication>()

    /**
     * Tests call single() on this list, so each one expects exactly one launched scenario.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    @After fun closeActivities() = launched.forEach { it.close() }

    /** FileProvider keeps its roots in a static map, while each test has its own cache dir: forget them either side. */
    @Before @After fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        launched += ActivityScenario.launch<MainActivity>(intent)
    }

    /** Waits for [done], letting the main looper run what the view models posted to it meanwhile. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * substring = true also matches when the text is only part of a node's text, as in an editor
     * that holds more lines.
     */
    private fun waitForText(text: String) =
        waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForEditor() = waitFor {
        compose.onAllNodesWithContentDescription(app.getString(R.string.editor_back)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun send(action: String) = Intent(app, MainActivity::class.java).setAction(action)

    /**
     * The !! throws if the store failed to open; these tests expect it to be open.
     */
    private fun stored() = app.core!!.listNotes(NoteQuery("notes", null, null, null))

    @Test
    fun launchShowsTheEmptyBoard() {
        launch()
        waitForText(app.getString(R.string.board_empty_title))
    }

    @Test
    fun aTagTypedInANoteShowsAmongTheDrawersLabelsWithoutARestart() {
        launch()
        waitForText(app.getString(R.string.board_empty_title))
        compose.onNodeWithContentDescription(app.getString(R.string.compose_open)).performClick()
        waitForEditor()
        // onNode needs exactly one node with a set-text action, so the editor must show a single
        // text field.
        compose.onNode(hasSetTextAction()).performTextInput("trip #travel")
        compose.waitForIdle()
        launched.single().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Comparing the whole list also checks that no second, empty note was stored.
        waitFor { stored().map { it.body } == listOf("trip #travel") }
        compose.onNodeWithContentDescription(app.getString(R.string.nav_open)).performClick()
        // Once the drawer is open, the label is expected to show as travel, without the #, in the
        // same run.
        waitFor { compose.onAllNodesWithText("travel").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRecreatedActivityIsNotKeptByTheBoardsViewModel() {
        launch()
        waitForText(app.getString(R.string.board_empty_title))
        lateinit var first: WeakReference<MainActivity>
        launched.single().onActivity { first = WeakReference(it) }
        launched.single().recreate()
        waitForText(app.getString(R.string.board_empty_title))
        // Robolectric keeps the context of every PendingIntent made (the alarms'); a device doesn't.
        ShadowPendingIntent.reset()
        // System.gc() runs again on each poll until the weak reference clears. If anything still
        // held the old activity, waitUntil would time out after 10 seconds.
        waitFor { System.gc(); first.get() == null }
    }

    @Test
    fun sharedTextOpensTheEditorOnANewNoteHoldingIt() {
        launch(send(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Groceries")
            .putExtra(Intent.EXTRA_TEXT, "oat milk"))
        waitForEditor()
        waitForText("oat milk")
        waitFor { stored().size == 1 }
        // Subject and text are expected to be joined by a newline into one body.
        assertEquals("Groceries\noat milk", stored().single().body)
    }

    @Test
    fun sharedFileBecomesANoteWithTheAttachment() {
        // Handed over as another app's share does: a content:// URI.
        val file = File(app.cacheDir, "open/plan.txt").apply { parentFile!!.mkdirs(); writeText("step one") }
        // getUriForFile throws unless the file lies under a root configured for this authority,
        // which is why the file is created inside cacheDir.
        val uri = FileProvider.getUriForFile(app, "com.bravefen.inkwell.files", file)
        launch(send(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri))
        // singleOrNull gives null while no note or more than one note is stored, so the wait keeps
        // polling instead of throwing.
        waitFor { stored().singleOrNull()?.attachments?.size == 1 }
        assertEquals("plan.txt", stored().single().attachments.single().filename)
    }

    @Test
    fun processTextKeepsTheSelectionAsANote() {
        launch(send(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "a highlighted line"))
        waitForEditor()
        waitForText("a highlighted line")
        waitFor { stored().map { it.body } == listOf("a highlighted line") }
    }
}

/** A store that cannot open shows its screen with the reason instead of the board. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StoreUnavailableTest {
    @Test
    fun aStoreThatCannotOpenShowsTheUnavailableScreen() {
        // A plain file where the store's folder belongs: the app's data dir is made before the app.
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bravefen.inkwell-dataDir").toFile()
        // With @LazyApplication, the application is created only at getApplicationContext below,
        // so this file is in place before the store tries to open its folder.
        File(dataDir, "files").mkdirs()
        File(dataDir, "files/inkwell").writeText("not a folder")
        val app = ApplicationProvider.getApplicationContext<InkwellApplication>()
        // setup() takes the activity through create, start and resume at once, so no waitFor is
        // needed.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()

        assertEquals(null, app.core)
        assertEquals(
            listOf(app.getString(R.string.store_unavailable_title), app.unavailableReason),
            screenTexts(activity.get().window.decorView),
        )
        // The activity is taken down by hand here, since this class has no @After.
        activity.pause().stop().destroy()
    }
}
