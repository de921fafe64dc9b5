package com.bravefen.inkwell.ui

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bravefen.inkwell.SealedBox
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteDraft
import com.bravefen.inkwell.core.NoteEdit
import com.bravefen.inkwell.core.TokenSeal
import java.time.Duration
import javax.crypto.KeyGenerator
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A token sealer for tests: AES-GCM through [SealedBox] under a key made for the run. */
class TestSeal : TokenSeal {
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    override fun sealToken(token: String): String? = runCatching { SealedBox.seal(key, token) }.getOrNull()
    override fun openToken(sealed: String): String? = runCatching { SealedBox.open(key, sealed) }.getOrNull()
}

/**
 * The board and editor as the app joins them: the real core on a temp dir, the real view model,
 * and the screens wired to it the way `App` wires them.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
abstract class BoardKit : ScreenKit() {
    lateinit var core: Inkwell
    lateinit var files: AttachmentFiles
    lateinit var board: BoardViewModel

    lateinit var dataDir: java.io.File

    @Before fun openCore() {
        dataDir = tmp.newFolder("data")
        core = Inkwell(dataDir.path, TestSeal())
        files = AttachmentFiles(ctx, core)
    }

    /** Starts the board (after any notes the test made) and waits for its first load. */
    fun show() {
        board = BoardViewModel(core = core, readFile = files::read)
        ui.setContent { CompositionLocalProvider(LocalAttachmentFiles provides files) { Host(board) } }
        until { !board.state.loading }
    }

    fun note(body: String, vararg edits: NoteEdit): Note =
        core.createNote(NoteDraft(body, null)).let { if (edits.isEmpty()) it else core.updateNote(it.id, edits.toList()) }
    fun stored(id: String): Note? = runCatching { core.getNote(id) }.getOrNull()

    /** Lets main-thread delays (the search debounce) run, then waits for [done]. */
    fun until(ms: Long = 0, done: () -> Boolean) {
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(5_000, { "; board: ${board.state}" }, done)
    }

    fun tap(t: String) = ui.onNodeWithText(t).performClick()
    fun tapIcon(description: String) = ui.onNodeWithContentDescription(description).performClick()
    fun hold(t: String) = text(t).performTouchInput { longClick() }
    /** Long-presses the card showing [t] and picks [id] from its menu. */
    fun card(t: String, id: Int) {
        hold(t)
        menu(id)
    }

    /** Picks [id] from the open dropdown menu. */
    fun menu(id: Int) {
        val item = hasText(s(id)) and hasAnyAncestor(isPopup())
        until { ui.onAllNodes(item).fetchSemanticsNodes().isNotEmpty() }
        ui.onNode(item).performClick()
    }

    /** Opens [note] in the editor, as a tap on its card does. */
    fun edit(note: Note) {
        board.openNote(stored(note.id)!!)
        until { board.state.editing?.id == note.id }
    }
}

@Composable
private fun Host(board: BoardViewModel) {
    val editing = board.state.editing
    if (editing != null) {
        NoteEditorScreen(
            note = editing,
            sessionKey = board.state.editingSession,
            labels = board.state.labels,
            saving = board.state.saving,
            error = board.state.error,
            onShare = {},
            onAction = { board.onEditorAction(editing, it) },
        )
    } else {
        BoardScreen(
            state = board.state,
            onOpen = board::open,
            onOpenNote = board::openNote,
            sync = BoardSync(null, null, refreshing = false, canRefresh = false, onRefresh = {}, onDismissError = {}),
            onOpenSync = {},
            onManageTags = {},
            onSearch = board::search,
            onFilter = board::filter,
            onReorder = board::reorder,
            onCompose = board::compose,
            onToggleItem = board::toggleItem,
            onNoteAction = board::onEditorAction,
            update = null,
            onDismissError = board::dismissError,
        )
    }
}
