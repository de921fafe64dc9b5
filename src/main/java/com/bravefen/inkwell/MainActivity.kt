package com.bravefen.inkwell

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.IntentCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.ui.AttachmentFiles
import com.bravefen.inkwell.ui.BoardScreen
import com.bravefen.inkwell.ui.BoardSync
import com.bravefen.inkwell.ui.BoardUpdate
import com.bravefen.inkwell.ui.BoardViewModel
import com.bravefen.inkwell.ui.ForegroundTransitions
import com.bravefen.inkwell.ui.InkwellTheme
import com.bravefen.inkwell.ui.LocalAttachmentFiles
import com.bravefen.inkwell.ui.NoteEditorScreen
import com.bravefen.inkwell.ui.OnEachForeground
import com.bravefen.inkwell.ui.ShareSheet
import com.bravefen.inkwell.ui.ShareViewModel
import com.bravefen.inkwell.ui.StoreUnavailableScreen
import com.bravefen.inkwell.ui.SyncScreen
import com.bravefen.inkwell.ui.SyncState
import com.bravefen.inkwell.ui.SyncViewModel
import com.bravefen.inkwell.ui.TagsScreen
import com.bravefen.inkwell.ui.TagsViewModel
import com.bravefen.inkwell.ui.UpdateViewModel
import com.bravefen.inkwell.ui.olderThan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Which screen shows, so only one is ever composed at a time. */
private enum class Screen {
    BOARD,
    EDITOR,
    SYNC,
    TAGS,
}

/**
 * The streams a send carries — the list of a multiple send, otherwise the
 * single stream. The extra is removed, so they are taken only once.
 */
private fun Intent.takeStreams(): List<Uri> {
    val streams =
        if (action == Intent.ACTION_SEND_MULTIPLE) {
            IntentCompat.getParcelableArrayListExtra(this, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
        } else {
            listOfNotNull(IntentCompat.getParcelableExtra(this, Intent.EXTRA_STREAM, Uri::class.java))
        }
    // The extra is cleared after reading, so an intent delivered again, for example on recreation,
    // yields an empty list instead of capturing the same files twice.
    removeExtra(Intent.EXTRA_STREAM)
    return streams
}

/** The text a send carries: its subject and body, joined once each. */
private fun Intent.takeSendText(): String {
    val body = getStringExtra(Intent.EXTRA_TEXT)
    val subject = getStringExtra(Intent.EXTRA_SUBJECT)
    removeExtra(Intent.EXTRA_TEXT)
    removeExtra(Intent.EXTRA_SUBJECT)

    // Subject comes first. Blank parts are dropped and repeats are merged, so subject "Hi" with
    // body " Hi " gives "Hi", and neither present gives "".
    return listOfNotNull(subject, body)
        .map(String::trim)
        .filter(String::isNotEmpty)
        .distinct()
        .joinToString("\n")
}

/** The text a highlight capture carries, if this intent is one. */
private fun Intent.takeProcessText(): String? {
    // The extra may be styled text; toString keeps only the characters. Absent, this returns null.
    val text = getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
    removeExtra(Intent.EXTRA_PROCESS_TEXT)
    return text
}

/**
 * The whole app: the board, the note editor, and the sync and tag screens,
 * with the share sheet drawn over them.
 */
@Composable
private fun App(
    inkwell: Inkwell,
    files: AttachmentFiles,
    requestedNote: MutableState<String?>,
    shared: MutableState<SharedIn?>,
) {
    // The application's context: the view models below outlive this activity.
    val context = LocalContext.current.applicationContext
    // Set below, once the sync view model exists, before any save can call back.
    lateinit var afterSave: () -> Unit
    val board: BoardViewModel =
        viewModel {
            BoardViewModel(
                core = inkwell,
                // Re-plan alarms after every edit.
                onRemindersChanged = {
                    Reminders.refresh(context, inkwell)
                    afterSave()
                },
                readFile = files::read,
            )
        }

    // A note asked for from outside opens once, then the request clears.
    LaunchedEffect(requestedNote.value) {
        requestedNote.value?.let {
            board.openNoteById(it)
            requestedNote.value = null
        }
    }
    // Shared text and files open as a capture, then the request clears.
    LaunchedEffect(shared.value) {
        // Each share is handed to the board once; the null written below is what stops a second
        // capture.
        shared.value?.let {
            board.captureShared(it.text, it.files)
            shared.value = null
        }
    }

    ReminderAlarms(inkwell)

    val sync: SyncViewModel =
        viewModel {
            SyncViewModel(
                core = inkwell,
                // A sync can change the notes the board shows.
                onStoreChanged = board::refresh,
            )
        }
    // A save can leave changes unsent and make labels from #tags: the badge and the labels catch up.
    afterSave = {
        sync.refresh()
        board.refreshLabels()
    }

    // Saveable, so an open sync or tags screen survives recreation.
    var showSync by rememberSaveable { mutableStateOf(false) }
    var showTags by rememberSaveable { mutableStateOf(false) }

    val tags: TagsViewModel =
        viewModel {
            TagsViewModel(
                core = inkwell,
                // The board filters by the same labels: keep it current.
                onStoreChanged = board::refreshLabels,
            )
        }

    // The open note's share sheet.
    val share: ShareViewModel =
        viewModel {
            ShareViewModel(
                core = inkwell,
                onStoreChanged = board::refresh,
            )
        }

    // Checks for, downloads and installs newer releases of the app.
    val updates: UpdateViewModel =
        viewModel {
            UpdateViewModel(
                core = inkwell,
                context = context,
            )
        }

    val settings = remember(context) { SyncSettings(context) }
    // Seeded from the stored setting. The switch below writes both this copy and the store, so
    // they stay equal.
    var automatic by remember { mutableStateOf(settings.automatic) }

    AutomaticSync(sync.state, automatic, sync::syncQuietly)
    AutomaticUpdate(sync.state.linked, updates::checkInBackground)

    val editing = board.state.editing
    // The order sets precedence: sync over tags over the editor. An open note stays in the board
    // state under either screen and shows again when it closes.
    val screen = when {
        showSync -> Screen.SYNC
        showTags -> Screen.TAGS
        editing != null -> Screen.EDITOR
        else -> Screen.BOARD
    }

    when (screen) {
        Screen.SYNC -> SyncScreen(
            state = sync.state,
            onClose = { showSync = false },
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
        Screen.TAGS -> TagsScreen(
            state = tags.state,
            onClose = { showTags = false },
            onCreate = tags::create,
            onRename = tags::rename,
            onColour = tags::setColour,
            onDelete = tags::remove,
            onMerge = tags::merge,
            onDismissError = tags::dismissError,
        )
        Screen.EDITOR -> {
            // Holds because EDITOR is chosen only when editing is not null; the when above does
            // not smart-cast it here.
            val note = requireNotNull(editing) { "the editor screen needs a note" }
            NoteEditorScreen(
                note = note,
                sessionKey = board.state.editingSession,
                labels = board.state.labels,
                saving = board.state.saving,
                error = board.state.error,
                onShare = { share.open(note.id) },
                onAction = { board.onEditorAction(note, it) },
            )
        }
        Screen.BOARD -> BoardScreen(
            state = board.state,
            onOpen = board::open,
            onOpenNote = board::openNote,
            sync =
                BoardSync(
                    summary = syncSummary(sync),
                    error = sync.state.syncError,
                    refreshing = sync.state.syncing,
                    canRefresh = sync.state.linked,
                    onRefresh = sync::syncNow,
                    onDismissError = sync::dismissSyncError,
                ),
            onOpenSync = { showSync = true },
            onManageTags = { showTags = true },
            onSearch = board::search,
            onFilter = board::filter,
            onReorder = board::reorder,
            onCompose = board::compose,
            onToggleItem = board::toggleItem,
            onNoteAction = board::onEditorAction,
            update =
                updates.state.available.takeIf { updates.state.nagging }?.let { offer ->
                    BoardUpdate(
                        version = offer.version,
                        busy = updates.state.busy,
                        onInstall = updates::downloadAndInstall,
                        onDismiss = updates::dismissNag,
                    )
                },
            onDismissError = board::dismissError,
        )
    }

    // The share sheet draws over whichever screen is underneath.
    if (share.state.noteId != null) {
        ShareSheet(
            state = share.state,
            onShare = share::share,
            onUnshare = share::unshare,
            onDismiss = share::close,
        )
    }

    // Declared after the screens, so while enabled these take the back press before the screens'
    // own handlers.
    BackHandler(enabled = showSync) { showSync = false }
    BackHandler(enabled = showTags) { showTags = false }
}

/**
 * Keep reminder alarms planned: refresh them when the app comes to the
 * foreground and after the notification permission prompt is answered.
 */
@Composable
private fun ReminderAlarms(inkwell: Inkwell) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Planning reads storage, so it runs on the IO dispatcher, off the main thread.
    val refresh =
        { scope.launch(Dispatchers.IO) { Reminders.refresh(context, inkwell) } }

    // Whatever the answer, the alarms are planned again.
    val prompt =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            refresh()
        }

    ForegroundTransitions({ refresh() })

    // The notification permission is only asked for at runtime from Android 13.
    LaunchedEffect(Unit) {
        // Below Android 13 the permission is not asked for, so there is no prompt to show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@LaunchedEffect
        val due = withContext(Dispatchers.IO) { Reminders.promptToNotifyDue(context, inkwell) }
        if (due) {
            // Marked before launching, so the prompt counts as shown even if it is never answered.
            Reminders.markPromptShown(context)
            prompt.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/** Check for a newer release each time the app comes to the front while linked. */
@Composable
private fun AutomaticUpdate(linked: Boolean, onCheck: () -> Unit) {
    OnEachForeground(ready = linked, act = onCheck)
}

/** How old the last sync may be before coming to the front syncs again. */
private const val STALE_MINUTES = 5L

/**
 * Keep a linked board synchronised: background sync is scheduled while
 * [enabled], pending changes are pushed soon, and coming to the front syncs
 * when changes are pending or the last sync is stale.
 *
 * [enabled] is the user's switch — off, the background schedule is turned off.
 */
@Composable
private fun AutomaticSync(state: SyncState, enabled: Boolean, onSync: () -> Unit) {
    val context = LocalContext.current

    LaunchedEffect(state.linked, enabled) {
        // Unlinking or switching off both turn the background schedule off.
        if (state.linked && enabled) SyncSchedule.enable(context) else SyncSchedule.disable(context)
    }

    OnEachForeground(
        ready = !state.loading,
        onBackground = {
            if (enabled && state.linked && state.pending) {
                // Leaving the app only schedules a push of pending changes; it does not sync here.
                SyncSchedule.pushSoon(context)
            }
        },
        act = {
            if (enabled && state.linked) {
                // Pending changes always sync on arrival. Otherwise a sync 7 minutes old runs
                // again, and one 3 minutes old does not.
                if (state.pending || olderThan(state.status?.lastSyncAt, STALE_MINUTES)) {
                    onSync()
                }
            }
        },
    )
}

/** The board's sync badge: nothing while loading or unlinked, else unsent or on. */
@Composable
private fun syncSummary(model: SyncViewModel): String? {
    val state = model.state
    return when {
        // Loading is checked first, so no badge shows before linked and pending are known.
        state.loading -> null
        !state.linked -> null
        state.pending -> stringResource(R.string.sync_badge_unsent)
        else -> stringResource(R.string.sync_badge_on)
    }
}

/**
 * The one activity. It shows [App] over the core the application opened, or
 * the store-unavailable screen, and hands shares, text captures and note
 * requests to the state [App] reads.
 */
class MainActivity : ComponentActivity() {
    private val requestedNote = mutableStateOf<String?>(null)
    private val shared = mutableStateOf<SharedIn?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as InkwellApplication
        val core = app.core
        take(intent)
        setContent {
            InkwellTheme {
                if (core == null) {
                    StoreUnavailableScreen(app.unavailableReason)
                } else {
                    val files = remember { AttachmentFiles(applicationContext, core) }
                    CompositionLocalProvider(LocalAttachmentFiles provides files) {
                        App(core, files, requestedNote, shared)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        take(intent)
    }

    /** Route what [intent] carries: a share or text capture, and a note to open. */
    private fun take(intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE ->
                shared.value = SharedIn(intent.takeSendText(), intent.takeStreams())
            Intent.ACTION_PROCESS_TEXT ->
                intent.takeProcessText()?.let { shared.value = SharedIn(it, emptyList()) }
        }
        intent.getStringExtra(Reminders.EXTRA_NOTE_ID)?.let { requestedNote.value = it }
    }
}
