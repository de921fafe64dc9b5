/*
 * Renders a full-screen editor for one note, keeping the body as a list of blocks split from
 * note.body and joined back into text on every change. Edits from BlockBody replace the blocks
 * state, which recomputes bodyText. A debounced effect, closing, system back, sharing and going to
 * the background all send that text out as SaveText, but only when the note is editable here and
 * the text differs from note.body. Blocks, focus, the open picker and delete confirmation are all
 * keyed on sessionKey, so a new key resets them.
 */
package com.bravefen.inkwell.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.Note

import kotlinx.coroutines.delay

/**
 * The full-screen note viewer/editor. [BackHandler] saves and closes on system back; the
 * [Scaffold] holds the top bar, the footer and the scrolling note content.
 */
@Composable
fun NoteEditorScreen(
    note: Note,
    sessionKey: Long,
    labels: List<Label>,
    saving: Boolean,
    error: String?,
    onShare: () -> Unit,
    onAction: (EditorAction) -> Unit,
) {
    val isDark = isSystemInDarkTheme()
    // Rebuilt from note.body only when sessionKey changes and kept across configuration changes
    // through blocksSaver, so a later change to note.body under the same key does not replace what
    // the user is editing.
    var blocks by rememberSaveable(sessionKey, stateSaver = blocksSaver) {
        mutableStateOf(
            splitBlocks(note.body).focusedAtEnd(),
        )
    }
    // Unlike blocks, these use plain remember, so they reset on a configuration change as well as
    // on a new sessionKey.
    var focusedId by remember(sessionKey) { mutableStateOf<Long?>(null) }
    var picker by remember(sessionKey) { mutableStateOf(Picker.NONE) }
    var confirmDelete by remember(sessionKey) { mutableStateOf(false) }

    // Recomputed only when blocks changes, so the comparisons against note.body below stay cheap
    // across recompositions.
    val bodyText = remember(blocks) { joinBlocks(blocks) }
    val readOnly = note.readOnlyHere
    val ownerControls = note.ownerControlsHere

    // Save only when the text differs from the stored body.
    fun saveNow() {
        // The readOnly check means a note that is not editable here never produces SaveText,
        // whichever path calls this.
        if (!readOnly && bodyText != note.body) onAction(EditorAction.SaveText(bodyText))
    }

    // Focus the last block when the session opens (if editable).
    LaunchedEffect(sessionKey) {
        // Runs once per sessionKey. An empty block list gives null, leaving nothing focused.
        if (!readOnly) focusedId = blocks.lastOrNull()?.id
    }

    // Debounced autosave (1s idle).
    LaunchedEffect(bodyText, sessionKey) {
        if (readOnly || bodyText == note.body) return@LaunchedEffect
        // Because bodyText is an effect key, each edit cancels this delay and starts a new one.
        // For edits at 0, 400 and 900 ms, one SaveText goes out at about 1900 ms.
        delay(AUTOSAVE_IDLE_MS)
        onAction(EditorAction.SaveText(bodyText))
    }

    // Save + close.
    fun close() {
        // Saving before Close sends edits made inside the autosave window, which would otherwise
        // be dropped when the screen goes away.
        saveNow()
        onAction(EditorAction.Close)
    }

    BackHandler(onBack = { close() })

    // GetMultipleContents returns an empty list when the user cancels, and only a non-empty
    // selection is forwarded as Attach.
    val attachLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
    ) { uris ->
        if (uris.isNotEmpty()) onAction(EditorAction.Attach(uris))
    }

    // saveNow is handed over as the background callback, so leaving the app also flushes unsaved
    // text.
    ForegroundTransitions(onBackground = { saveNow() })

    // Same rounded card + fill as the home list; status bar kept clear.
    val surfaceColor = noteCardSurface(isDark)
    // The status-bar inset is applied outside the Surface, so the rounded top corners start below
    // the status bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(topStart = SHEET_CORNER, topEnd = SHEET_CORNER),
        color = surfaceColor,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Scaffold(
            topBar = {
                EditorTopBar(
                    note = note,
                    readOnly = readOnly,
                    access = note.access,
                    onClose = { close() },
                    onStartChecklist = {
                        val (b, id) = blocks.plusTask()
                        blocks = b
                        focusedId = id
                    },
                    onPicker = { picker = it },
                    onAttach = { attachLauncher.launch(ANY_TYPE) },
                    onShare = {
                        saveNow()
                        onShare()
                    },
                    onConfirmDelete = { confirmDelete = true },
                    onAction = onAction,
                )
            },
            bottomBar = { EditorFooter(note.updatedAt, saving, { close() }) },
            containerColor = surfaceColor,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) { inner ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // The banner stays until the caller passes a null error. Dismissing only emits
                // DismissError.
                if (error != null) {
                    ErrorBanner(error) { onAction(EditorAction.DismissError) }
                }
                SharedByLine(note)
                BlockBody(
                    blocks = blocks,
                    readOnly = readOnly,
                    focus = focusedId,
                    tags = labels,
                    onChange = { blocks = it },
                    onFocus = { focusedId = it },
                )
                // These rows take readOnly from ownerControls rather than readOnly, so labels,
                // reminders, attachments and previews can be locked independently of the text.
                if (note.labels.isNotEmpty()) {
                    EditorLabelRow(note, readOnly = !ownerControls, onAction = onAction)
                }
                // The reminder row appears only when remindAt is set, and recurrence is shown
                // alongside it.
                note.remindAt?.let { remindAt ->
                    EditorReminderRow(
                        at = remindAt,
                        recurrence = note.recurrence,
                        readOnly = !ownerControls,
                        onAction = onAction,
                    )
                }
                if (note.attachments.isNotEmpty()) {
                    EditorAttachments(note.attachments, readOnly = !ownerControls, onAction = onAction)
                }
                if (note.previews.isNotEmpty()) {
                    EditorPreviews(note.previews, readOnly = !ownerControls, onAction = onAction)
                }
            }
        }
    }
    }

    // Overlays are composed after the Box, outside its scroll and padding, and they get the setter
    // so a sheet can close itself.
    EditorOverlays(note, labels, picker, { picker = it }, onAction)

    if (confirmDelete) {
        // Confirm clears the flag before emitting DeleteForever. Dismiss only clears it.
        ConfirmDeleteDialog(
            onConfirm = { confirmDelete = false; onAction(EditorAction.DeleteForever) },
            onDismiss = { confirmDelete = false },
        )
    }
}

@Composable
private fun EditorOverlays(
    note: Note,
    labels: List<Label>,
    picker: Picker,
    onPicker: (Picker) -> Unit,
    onAction: (EditorAction) -> Unit,
) {
    // Setting Picker.NONE renders nothing, which is how either sheet closes.
    val close = { onPicker(Picker.NONE) }
    when (picker) {
        Picker.NONE -> Unit
        Picker.LABELS -> LabelSheet(note, labels, onAction, close)
        Picker.REMINDER -> ReminderSheet(note, onAction, close)
    }
}

/**
 * Idle time the debounced autosave waits after the last edit.
 */
private const val AUTOSAVE_IDLE_MS = 1_000L
private val SHEET_CORNER = 28.dp
/**
 * MIME pattern that lets the attach picker offer any content type.
 */
private const val ANY_TYPE = "*/*"
