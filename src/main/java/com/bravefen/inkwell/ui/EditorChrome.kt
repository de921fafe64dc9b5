/*
 * Builds the note editor's chrome in Compose: the top app bar with its overflow menu, the footer
 * save status, the applied-label chips and the reminder row. None of these composables change the
 * note themselves. Every user choice leaves as a callback or as an EditorAction value for the
 * caller to apply. The caller's readOnly flag and NoteAccess decide which controls are drawn at
 * all. The overflow menu keeps its own open flag and hands each item a close lambda that clears
 * it.
 */
package com.bravefen.inkwell.ui

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteLabel
import com.bravefen.inkwell.ui.EditorChromeSingletons.attachIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.checklistIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.doneIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.emptyContent
import com.bravefen.inkwell.ui.EditorChromeSingletons.moreIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.reminderDoneText
import com.bravefen.inkwell.ui.EditorChromeSingletons.reminderIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.removeLabelIcon
import com.bravefen.inkwell.ui.EditorChromeSingletons.snoozeDayText
import com.bravefen.inkwell.ui.EditorChromeSingletons.snoozeHourText

/** The editor top app bar: back, glanceable actions, and the overflow. */
@Composable
fun EditorTopBar(
    note: Note,
    readOnly: Boolean,
    access: NoteAccess,
    onClose: () -> Unit,
    onStartChecklist: () -> Unit,
    onPicker: (Picker) -> Unit,
    onAttach: () -> Unit,
    onShare: () -> Unit,
    onConfirmDelete: () -> Unit,
    onAction: (EditorAction) -> Unit,
) {
    // Reminders, attachments, labels, sharing and trashing need ownership.
    val isOwner = access == NoteAccess.OWNER
    // The bar's container follows noteCardSurface for the current system theme, so it blends with
    // the note. All its content colors are forced to onSurface.
    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = noteCardSurface(isSystemInDarkTheme()),
            navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            actionIconContentColor = MaterialTheme.colorScheme.onSurface,
        ),
        title = { emptyContent() },
        navigationIcon = { BackButton(onClose, R.string.editor_back) },
        actions = {
            if (!readOnly && isOwner) {
                // Setting a reminder needs both an editable note and ownership. Checklists need
                // only an editable note, so a non-owner who can edit still gets the checklist
                // button.
                IconButton(onClick = { onPicker(Picker.REMINDER) }) { reminderIcon() }
            }
            if (!readOnly) {
                IconButton(onClick = onStartChecklist) { checklistIcon() }
            }
            if (!readOnly && isOwner) {
                IconButton(onClick = onAttach) { attachIcon() }
            }
            if (isOwner || !note.trashed) {
                OverflowMenu(note, isOwner, onPicker, onShare, onConfirmDelete, onAction)
            }
        },
    )
}

/** The editor footer: a quiet save status and a close control. */
@Composable
fun EditorFooter(
    updatedAt: String?,
    saving: Boolean,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // imePadding and navigationBarsPadding come before the inner padding, so the row is lifted
    // above the keyboard and the navigation bar first. spacedBy with Alignment.End then packs the
    // status text and the button against the right edge.
    Row(
        modifier
            .fillMaxWidth()
            .imePadding()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The time is read with System.currentTimeMillis rather than from observed state, so a
        // label such as "just now" only changes when the footer recomposes for some other reason.
        Text(
            savedLabel(updatedAt, saving),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        FilledTonalIconButton(
            onClick = onClose,
            colors = IconButtonDefaults.filledTonalIconButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        ) { doneIcon() }
    }
}

/** The save status: saving, unsaved, or when the note was last edited. */
@Composable
private fun savedLabel(updatedAt: String?, saving: Boolean): String {
    // A null updatedAt gives a null savedAt, which is reported as unsaved unless a save is in
    // progress.
    val savedAt = updatedAt?.let(::epochMillis)
    val now = System.currentTimeMillis()
    // The checks run in order, so saving wins even when a timestamp exists. For example, a save 30
    // s ago gives 30000 < 60000 and shows the "just now" text. A save 5 min ago goes to
    // getRelativeTimeSpanString with minute resolution. A future timestamp gives a negative gap,
    // which also counts as "just now".
    return when {
        saving -> stringResource(R.string.editor_saving)
        savedAt == null -> stringResource(R.string.editor_unsaved)
        now - savedAt < DateUtils.MINUTE_IN_MILLIS ->
            stringResource(R.string.editor_edited, stringResource(R.string.editor_just_now))
        else -> stringResource(
            R.string.editor_edited,
            DateUtils.getRelativeTimeSpanString(
                savedAt, now, DateUtils.MINUTE_IN_MILLIS,
            ).toString(),
        )
    }
}

/** The rare, demoted actions — pin, labels, share, archive, trash, or restore and
 *  delete forever for a trashed note. */
@Composable
private fun OverflowMenu(
    note: Note,
    owner: Boolean,
    onPicker: (Picker) -> Unit,
    onShare: () -> Unit,
    onConfirmDelete: () -> Unit,
    onAction: (EditorAction) -> Unit,
) {
    // The open flag is remembered per menu instance. Every item receives { overflow = false }, so
    // picking an item also dismisses the menu.
    var overflow by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { overflow = true }) { moreIcon() }
        DropdownMenu(overflow, onDismissRequest = { overflow = false }) {
            // A trashed note offers only restore and delete forever. Pin, labels, share, archive
            // and trash are hidden for it.
            if (note.trashed) {
                TrashedNoteItems({ overflow = false }, onAction, onConfirmDelete)
            } else {
                PinItem(note, { overflow = false }, onAction)
                if (owner) {
                    MenuItem(R.string.editor_labels, { overflow = false }) { onPicker(Picker.LABELS) }
                }
                // Share needs ownership and also a non-empty note id.
                if (owner && note.id.isNotEmpty()) {
                    MenuItem(R.string.editor_share, { overflow = false }, onShare)
                }
                // Pin and archive are offered to non-owners as well; only labels, share and trash
                // check ownership.
                ArchiveItem(note, { overflow = false }, onAction)
                if (owner) {
                    MenuItem(R.string.editor_trash, { overflow = false }) { onAction(EditorAction.Trash) }
                }
            }
        }
    }
}

/** The overflow items for a TRASHED note: put it back or delete it forever. */
@Composable
fun TrashedNoteItems(
    close: () -> Unit,
    onAction: (EditorAction) -> Unit,
    onConfirmDelete: () -> Unit,
) {
    // Restore is sent as an EditorAction. Delete forever instead calls onConfirmDelete, leaving
    // the caller to handle it outside the action flow.
    MenuItem(R.string.editor_restore, close) { onAction(EditorAction.Restore) }
    MenuItem(R.string.editor_delete_forever, close, onConfirmDelete)
}

/**
 * Both the label and the action are derived from the current pinned flag. A pinned note shows the
 * unpin text and sends SetPinned(false); an unpinned one shows pin and sends SetPinned(true).
 */
@Composable
fun PinItem(note: Note, close: () -> Unit, onAction: (EditorAction) -> Unit) {
    val label = if (note.pinned) R.string.editor_unpin else R.string.editor_pin
    MenuItem(label, close) { onAction(EditorAction.SetPinned(!note.pinned)) }
}

/**
 * This mirrors PinItem for the archived flag. An archived note shows unarchive and sends
 * SetArchived(false).
 */
@Composable
fun ArchiveItem(note: Note, close: () -> Unit, onAction: (EditorAction) -> Unit) {
    val label = if (note.archived) R.string.editor_unarchive else R.string.editor_archive
    MenuItem(label, close) { onAction(EditorAction.SetArchived(!note.archived)) }
}

/** Applied labels as colored hashtag chips, one per row; manual ones can be
 *  removed here, tag-derived ones are marked instead. */
@Composable
fun EditorLabelRow(note: Note, readOnly: Boolean, onAction: (EditorAction) -> Unit) {
    // The theme is read once and shared by every chip's background, border and ink.
    val dark = isSystemInDarkTheme()
    Column(Modifier.padding(top = 12.dp)) {
        note.labels.forEach { label ->
            val tint = labelTintFor(label.name, label.color)
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each chip is clipped to a circle shape before the background and border are
                // drawn. The padding comes last, so it sits inside the border.
                Text(
                    hashtag(label.name),
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(tint.chipBackground(dark))
                        .border(1.dp, tint.chipBorder(dark), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = tint.tagInk(dark),
                    style = MaterialTheme.typography.labelLarge,
                )
                // Tag-derived labels never get a remove button, even when the note is editable.
                // Manual labels can be removed only when the note is not read-only.
                if (label.viaTag) {
                    FromTextMark()
                } else if (!readOnly) {
                    // Only the manual label ids are sent, minus this one. For example, manual ids
                    // {a, b} with b removed send SetLabels({a}), and tag-derived labels are left
                    // out of the update.
                    IconButton(onClick = {
                        onAction(EditorAction.SetLabels(note.manualLabelIds - label.id))
                    }) { removeLabelIcon() }
                }
            }
        }
    }
}

/** The reminder summary, error-tinted when it's in the past, with
 *  complete / snooze actions unless read-only. */
@Composable
fun EditorReminderRow(
    at: String,
    recurrence: String?,
    readOnly: Boolean,
    onAction: (EditorAction) -> Unit,
) {
    Column(Modifier.padding(top = 12.dp)) {
        Text(
            reminderLabel(at, recurrence),
            color = if (isPast(at)) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.labelLarge,
        )
        // When read-only, only the summary text is shown.
        if (!readOnly) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton({ onAction(EditorAction.CompleteReminder) }) { reminderDoneText() }
                // Snoozing passes SNOOZE_HOUR or SNOOZE_DAY in the action. Completing and snoozing
                // are both left to whoever handles onAction.
                TextButton({ onAction(EditorAction.SnoozeReminder(SNOOZE_HOUR)) }) { snoozeHourText() }
                TextButton({ onAction(EditorAction.SnoozeReminder(SNOOZE_DAY)) }) { snoozeDayText() }
            }
        }
    }
}
