package com.bravefen.inkwell.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.BodyItem
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteLabel
import com.bravefen.inkwell.core.bodyTags
import com.bravefen.inkwell.core.checklistItems

/** At most this many label chips show on a card. */
private const val MAX_LABEL_CHIPS = 3
private const val MAX_PREVIEW_LINES = 8
private const val MAX_WRAPPED_LINES = 2
/** A no-op item tap for read-only access, so a view note can't be toggled from the board. */
private val INERT_TOGGLE: (Int, Boolean) -> Unit = { _, _ -> }

// Shape / elevation.
private val CARD_RADIUS = 12.dp
private val CARD_ELEVATION = 1.dp
// Surface / edge colours per theme.
private val CARD_SURFACE_LIGHT = Color(0xFFFFFFFF)
private val CARD_SURFACE_DARK = Color(0xFF171717)
private val CARD_EDGE_LIGHT = Color(0xFFB8B8B8)
private val CARD_EDGE_DARK = Color(0xFF404040)

/**
 * One note on the board: a raised, rounded surface showing its chips, body, link previews,
 * attachments, reminder and sharing state.
 *
 * A tap opens the note; a long-press (with haptic feedback) opens its menu of pin, archive and
 * trash. [marksArchived] controls whether the note's own archived bit is shown as an "Archived" chip.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NoteCard(
    note: Note,
    onOpen: () -> Unit,
    onToggleItem: (item: Int, checked: Boolean) -> Unit,
    onAction: (EditorAction) -> Unit,
    onConfirmDelete: () -> Unit,
    /** Closes the menu while the card is being dragged. */
    dragging: Boolean = false,
    /** Whether the card stamps the note's own archived bit as a chip. */
    marksArchived: Boolean = true,
) {
    val dark = isSystemInDarkTheme()
    val haptics = LocalHapticFeedback.current
    var menuOpen by remember { mutableStateOf(false) }
    // A card picked up for dragging must not keep its menu open.
    LaunchedEffect(dragging) { if (dragging) menuOpen = false }
    val openNote = stringResource(R.string.board_open_note)
    val noteActions = stringResource(R.string.board_note_actions)
    val press = Modifier.combinedClickable(
        onClickLabel = openNote,
        onLongClickLabel = noteActions,
        onLongClick = {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            menuOpen = true
        },
        onClick = onOpen,
    )
    // An archived card shows an "Archived" chip, unless it's trashed or the caller opts out.
    val showArchived = marksArchived && note.archived && !note.trashed
    Box(contentAlignment = Alignment.TopStart) {
        // Modifier order matters: the shadow comes before the clip so it isn't clipped away, and
        // the clip comes before the press so the ripple stays inside the rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(CARD_ELEVATION, RoundedCornerShape(CARD_RADIUS))
                .clip(RoundedCornerShape(CARD_RADIUS))
                .then(press)
                .background(noteCardSurface(dark))
                .border(1.dp, if (dark) CARD_EDGE_DARK else CARD_EDGE_LIGHT, RoundedCornerShape(CARD_RADIUS))
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CardContents(note, onToggleItem, showArchived)
        }
        // Sits in the same Box as the card, so the dropdown anchors to the card's top-start
        // corner.
        NoteMenu(note, expanded = menuOpen, onDismiss = { menuOpen = false }, onAction = onAction, onConfirmDelete = onConfirmDelete)
    }
}

@Composable
private fun CardContents(
    note: Note,
    onToggleItem: (item: Int, checked: Boolean) -> Unit,
    archivedChip: Boolean,
) {
    if (archivedChip) {
        TintChip(stringResource(R.string.card_archived), "default")
        Spacer(Modifier.height(8.dp))
    }
    // Labels marked viaTag are left out of the chips; only the rest show here.
    val labels = note.labels.filterNot { it.viaTag }
    if (labels.isNotEmpty()) {
        LabelChips(labels)
        Spacer(Modifier.height(8.dp))
    }
    // A lone URL renders as its preview card instead of raw text; previews of URLs inside other
    // text show as compact cards beneath the body. `remember` keeps the scan off the
    // recomposition path.
    // Recomputed only when the body or the previews change. Other note fields don't trigger a
    // rescan.
    val lone = remember(note.body, note.previews) { loneUrlPreview(note) }
    if (lone != null) {
        LinkPreviewCard(lone, compact = false)
    } else if (note.body.isNotBlank()) {
        // A read-only note (view-only or trashed) gets the no-op toggle, so its checkboxes still
        // draw but tapping them changes nothing.
        NoteBody(note, if (note.readOnlyHere) INERT_TOGGLE else onToggleItem)
    }
    // When a lone URL is already shown as the full preview, its previews are not repeated as
    // compact cards.
    if (!isLoneUrl(note) && note.previews.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        note.previews.forEach { preview ->
            LinkPreviewCard(preview, compact = true)
            Spacer(Modifier.height(4.dp))
        }
    }
    if (note.attachments.isNotEmpty()) CardAttachments(note.attachments)
    // The placeholder shows only when there is no body, preview or attachment. Chips and the
    // reminder may still appear alongside it.
    if (note.body.isBlank() && note.previews.isEmpty() && note.attachments.isEmpty()) {
        Text(
            stringResource(R.string.board_empty_note),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontStyle = FontStyle.Italic,
        )
    }
    // The reminder chip and its spacer appear only when a reminder is set.
    note.remindAt?.let {
        Spacer(Modifier.height(8.dp))
        ReminderChip(it, note.recurrence)
    }
    SharedChip(note)
}

/** The card surface for the current theme. */
fun noteCardSurface(dark: Boolean): Color = if (dark) CARD_SURFACE_DARK else CARD_SURFACE_LIGHT

/**
 * The on-board menu, summoned by a long-press. It swaps to the trash actions for a trashed card.
 */
@Composable
private fun NoteMenu(
    note: Note,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onAction: (EditorAction) -> Unit,
    onConfirmDelete: () -> Unit,
) {
    val owner = note.access == NoteAccess.OWNER
    // A non-owner's trashed note gets no menu at all; only the owner's trashed note opens it.
    DropdownMenu(expanded = expanded && (owner || !note.trashed), onDismissRequest = onDismiss) {
        if (note.trashed) {
            TrashedNoteItems(onDismiss, onAction, onConfirmDelete)
        } else {
            PinItem(note, onDismiss, onAction)
            ArchiveItem(note, onDismiss, onAction)
            // Only the owner may trash. Pin and archive are offered to every access level.
            if (owner) MenuItem(R.string.editor_trash, onDismiss) { onAction(EditorAction.Trash) }
        }
    }
}

@Composable
private fun NoteBody(note: Note, onToggleItem: (item: Int, checked: Boolean) -> Unit) {
    val body = note.body
    val lines = remember(body) { body.split("\n") }
    val items = remember(body) { checklistItems(body).mapIndexed { i, item -> item.line.toInt() to (i to item) }.toMap() }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Only the first MAX_PREVIEW_LINES body lines render, so checklist items past that line
        // can't be toggled from the card.
        lines.take(MAX_PREVIEW_LINES).forEachIndexed { index, line ->
            val checklist = items[index]
            if (checklist != null) {
                // Reports the item's position among checklist items and its flipped state, so the
                // callback never sees raw line indexes.
                ChecklistRow(note, item = checklist.second, onToggle = { onToggleItem(checklist.first, !checklist.second.checked) })
            } else if (line.isBlank()) {
                Spacer(Modifier.height(4.dp))
            } else {
                Text(tintTags(line, note), style = MaterialTheme.typography.bodyMedium, maxLines = MAX_WRAPPED_LINES, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
        }
        // Marks that body lines were cut off. Wrapped or ellipsised lines within the cap don't
        // trigger it.
        if (lines.size > MAX_PREVIEW_LINES) {
            Text("…", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ChecklistRow(note: Note, item: BodyItem, onToggle: () -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        Text(
            if (item.checked) "☑" else "☐",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable(onClick = onToggle).padding(end = 6.dp),
        )
        Text(
            tintTags(item.text, note),
            style = MaterialTheme.typography.bodyMedium,
            color = if (item.checked) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            textDecoration = if (item.checked) TextDecoration.LineThrough else null,
            maxLines = MAX_WRAPPED_LINES,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/**
 * Tints `#tag` tokens in a body line with their label's colour, looked up by folded name, and
 * leaves the rest untouched. A tag without a matching label is tinted by [labelTint] from its
 * name alone.
 */
@Composable
private fun tintTags(text: String, note: Note): AnnotatedString {
    val dark = isSystemInDarkTheme()
    // Also keyed on the theme, so switching between light and dark retints the tags.
    return remember(text, note.labels, dark) {
        val tags = bodyTags(text)
        if (tags.isEmpty()) {
            AnnotatedString(text)
        } else {
            // Keys are folded names so a tag matches its label regardless of how it was typed. If
            // two labels fold to the same name, the later one's colour wins.
            val colourByTag = note.labels.associate { foldTag(it.name) to it.color }
            buildAnnotatedString {
                append(text)
                for (tag in tags) {
                    val tint = labelTint(tag.name, colourByTag[foldTag(tag.name)].orEmpty())
                    addStyle(
                        SpanStyle(color = tint.tagInk(dark), fontWeight = FontWeight.Medium),
                        tag.start.toInt(),
                        tag.end.toInt(),
                    )
                }
            }
        }
    }
}

/** Compact label chips, capped at [MAX_LABEL_CHIPS]: each a filled chip with a hairline edge,
 *  its name kept to one line and ellipsised when long. */
@Composable
private fun LabelChips(labels: List<NoteLabel>) {
    val dark = isSystemInDarkTheme()
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // Labels beyond MAX_LABEL_CHIPS are dropped without any overflow marker.
        labels.take(MAX_LABEL_CHIPS).forEach { label ->
            val tint = labelTintFor(label.name, label.color)
            Text(
                hashtag(label.name),
                modifier = Modifier
                    .clip(RoundedCornerShape(CHIP_RADIUS))
                    .background(tint.chipBackground(dark))
                    .border(1.dp, tint.chipBorder(dark), RoundedCornerShape(CHIP_RADIUS))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = tint.tagInk(dark),
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/** Reminder chip on the card, red once the reminder is past. */
@Composable
private fun ReminderChip(instant: String, recurrence: String?) {
    // The chip turns red once the instant is past, regardless of recurrence.
    TintChip(reminderLabel(instant, recurrence), if (isPast(instant)) "red" else "default")
}

/**
 * Shows who shared the note, or that the owner's own note is shared; nothing for an unshared
 * note of the owner.
 */
@Composable
private fun SharedChip(note: Note) {
    val label = when {
        // Any non-owner access shows the sharer's name, whether or not the shared flag is set.
        note.access != NoteAccess.OWNER -> stringResource(R.string.share_chip_by, sharerName(note))
        note.shared -> stringResource(R.string.share_chip_shared)
        else -> return
    }
    Spacer(Modifier.height(8.dp))
    TintChip(label, "default")
}
