package com.bravefen.inkwell.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bravefen.inkwell.StubServer
import com.bravefen.inkwell.SyncSettings
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.ShareTarget
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

const val ALICE = "alice@inkwell.test"
const val BOB = "bob@inkwell.test"
val USERS = arrayOf("--user", "$ALICE:pw:Alice", "--user", "$BOB:pw:Bob")

/**
 * The sync, update, tags and share screens as `App` joins them: real cores on temp dirs (one per
 * device), the real view models, and the stand-in server on a free loopback port.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
abstract class SyncKit : ScreenKit() {
    private val servers = mutableListOf<StubServer>()

    @After fun stopServers() = servers.forEach { it.close() }

    fun server(vararg args: String) = StubServer(*args).also { servers += it }
    fun device() = Inkwell(tmp.newFolder().path, TestSeal())
    /** A device linked as [email] (password "pw") that has run its first sync. */
    fun linked(url: String, email: String) = device().also {
        runBlocking { it.linkWithPassword(url, email, "pw", "test"); it.syncNow() }
    }
    fun note(core: Inkwell, body: String): Note = core.createNote(NoteDraft(body, null))

    /** Alice's note, shared with Bob at [permission], as it reaches Bob's device. */
    fun sharedIn(url: String, bob: Inkwell, permission: String): Note {
        val alice = linked(url, ALICE)
        val mine = note(alice, "from alice")
        runBlocking {
            alice.syncNow()
            val bobId = alice.shareDirectory().members.single { it.email == BOB }.id
            alice.shareNote(mine.id, ShareTarget.Member(bobId), permission)
            bob.syncNow()
        }
        return bob.getNote(mine.id)
    }

    /** Runs the main looper (where the view models resume) until [done] holds. */
    fun until(done: () -> Boolean) = settle(15_000, { "" }, done)
    fun tap(t: String) = ui.onNodeWithText(t).apply { runCatching { performScrollTo() } }.performClick()
    fun type(field: Int, value: String) = ui.onAllNodes(hasSetTextAction())[field].performTextReplacement(value)

    lateinit var sync: SyncViewModel
    lateinit var updates: UpdateViewModel
    var storeChanged = 0

    /** The sync screen (with its update card) over [core], wired as `App` wires it. */
    fun showSync(core: Inkwell) {
        sync = SyncViewModel(core = core, onStoreChanged = { storeChanged++ })
        updates = UpdateViewModel(core = core, context = ctx)
        ui.setContent { SyncHost(sync, updates, SyncSettings(ctx)) }
        until { !sync.state.loading }
    }
}

@Composable
private fun SyncHost(sync: SyncViewModel, updates: UpdateViewModel, settings: SyncSettings) {
    var automatic by remember { mutableStateOf(settings.automatic) }
    SyncScreen(
        state = sync.state,
        onClose = {},
        onProbe = sync::probe,
        onClearProbe = sync::clearProbe,
        onLink = sync::link,
        onSyncNow = sync::syncNow,
        onUnlink = sync::unlink,
        onDismissRevokeNotice = sync::dismissRevokeNotice,
        automatic = automatic,
        onAutomaticChange = { on ->
            automatic = on
            settings.automatic = on
        },
        update = updates.state,
        onCheckUpdate = updates::check,
        onInstallUpdate = updates::downloadAndInstall,
        onDismissUpdateError = updates::dismissError,
        onInstallOutcome = updates::consumeInstallOutcome,
    )
}
