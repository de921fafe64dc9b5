/*
 * Compose UI for viewing and editing who a note is shared with. ShareSheet shows exactly one of
 * four states: loading, needs-server, load error, or the share body. The body lists existing
 * shares, then a picker for adding one, and both send changes through the same onShare callback as
 * a target plus a permission wire string. Permissions travel as strings compared against
 * NoteAccess.VIEW.wire and NoteAccess.EDIT.wire. The busy flag disables every change control while
 * it is set.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Member
import com.bravefen.inkwell.core.Note
import com.bravefen.inkwell.core.NoteShare
import com.bravefen.inkwell.core.ShareGroup
import com.bravefen.inkwell.core.ShareTarget

/** Display name of whoever shared the note, or a generic fallback when it is missing or blank. */
@Composable
fun sharerName(note: Note): String =
    note.sharedBy?.displayName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.share_someone)

/** Shows who shared a note and the viewer's permission; nothing for the owner's own notes. */
@Composable
fun SharedByLine(note: Note) {
    // The owner's own notes emit no composable at all, so callers need no guard of their own.
    if (note.access == NoteAccess.OWNER) return
    val who = sharerName(note)
    // Any access other than OWNER or EDIT falls through to the view-only wording.
    val permission = if (note.access == NoteAccess.EDIT) {
        stringResource(R.string.share_by_can_edit, who)
    } else {
        stringResource(R.string.share_by_view_only, who)
    }
    Text(
        permission,
        modifier = Modifier.padding(bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Sheet listing a note's shares, with controls to change, remove and add them. */
@Composable
fun ShareSheet(
    state: ShareState,
    onShare: (target: ShareTarget, permission: String) -> Unit,
    onUnshare: (shareId: String) -> Unit,
    onDismiss: () -> Unit,
) {
    Sheet(R.string.share_title, onDismiss, Modifier.padding(bottom = 16.dp), Arrangement.spacedBy(8.dp)) {
        // The branch order sets priority: while loading is true, neither needsServer nor a
        // loadError is shown, and needsServer hides a loadError.
        when {
            state.loading -> Muted(stringResource(R.string.share_loading))
            state.needsServer -> Muted(stringResource(R.string.share_needs_server))
            state.loadError != null -> ErrorText(state.loadError)
            else -> ShareBody(state, onShare, onUnshare)
        }
    }
}

@Composable
private fun ShareBody(
    state: ShareState,
    onShare: (ShareTarget, String) -> Unit,
    onUnshare: (String) -> Unit,
) {
    // The empty message and the loop are independent, so with no shares the loop simply draws
    // nothing.
    if (state.shares.isEmpty()) Muted(stringResource(R.string.share_none))
    state.shares.forEach { share ->
        ShareRow(
            share,
            state.busy,
            onPermission = { onShare(share.target, it) },
            onRemove = { onUnshare(share.id) },
        )
    }
    // With no candidates left, a muted message replaces the whole add picker.
    if (state.available.isEmpty()) {
        Muted(stringResource(R.string.share_everyone))
    } else {
        AddPerson(state, onShare)
    }
    // The action error sits below both the share list and the picker, whatever they show.
    state.error?.let { ErrorText(it) }
}

/** One existing share with a remove button and its permission chips. */
@Composable
private fun ShareRow(
    share: NoteShare,
    busy: Boolean,
    onPermission: (String) -> Unit,
    onRemove: () -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted name takes the free width, which pushes the remove button to the row's
            // end.
            TargetName(share.member, share.group, Modifier.weight(1f))
            IconButton(onClick = onRemove, enabled = !busy) {
                Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.share_remove))
            }
        }
        // Clicking the chip that is already selected still calls onPermission with the same value.
        PermissionChips(share.permission, enabled = !busy, onSelect = onPermission)
    }
}

@Composable
private fun AddPerson(state: ShareState, onShare: (ShareTarget, String) -> Unit) {
    // Both selections are keyed on noteId, so opening another note resets them to no pick and
    // VIEW.
    var pick by remember(state.noteId) { mutableStateOf<ShareCandidate?>(null) }
    var permission by remember(state.noteId) { mutableStateOf(NoteAccess.VIEW.wire) }
    Text(
        stringResource(R.string.share_add),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.labelLarge,
    )
    // The height cap keeps a long candidate list scrolling inside the sheet instead of growing it.
    LazyColumn(modifier = Modifier.heightIn(max = MEMBER_LIST_MAX_HEIGHT)) {
        items(state.available, key = { it.key }) { candidate ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { pick = candidate },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection is matched by key rather than by instance, so a rebuilt candidate list
                // keeps the pick if the same key is still present.
                RadioButton(selected = pick?.key == candidate.key, onClick = { pick = candidate })
                TargetName(candidate.member, candidate.group, Modifier.weight(1f))
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        PermissionChips(permission, enabled = !state.busy, onSelect = { permission = it })
        Spacer(Modifier.weight(1f))
        // After a share is sent, the pick is cleared but the chosen permission is kept for the
        // next add. The button needs a pick and a non-busy state.
        TextButton(
            onClick = {
                pick?.let { onShare(it.target, permission) }
                pick = null
            },
            enabled = pick != null && !state.busy,
        ) { Text(stringResource(R.string.share_action)) }
    }
}

@Composable
private fun PermissionChips(current: String, enabled: Boolean, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip(
            selected = current == NoteAccess.VIEW.wire,
            onClick = { onSelect(NoteAccess.VIEW.wire) },
            label = { Text(stringResource(R.string.share_can_view)) },
            enabled = enabled,
        )
        FilterChip(
            selected = current == NoteAccess.EDIT.wire,
            onClick = { onSelect(NoteAccess.EDIT.wire) },
            label = { Text(stringResource(R.string.share_can_edit)) },
            enabled = enabled,
        )
    }
}

@Composable
private fun TargetName(member: Member?, group: ShareGroup?, modifier: Modifier = Modifier) {
    // Name precedence is group name, then member display name, then member email when the display
    // name is blank, else "". For example, a member with a blank display name and email a@b shows
    // "a@b".
    val name = group?.name
        ?: member?.let { it.displayName.ifBlank { it.email } } ?: ""

    // The email becomes a subtitle only when the display name is the title, so it never appears
    // twice. A member with a blank display name gets no subtitle.
    val subtitle = if (group != null) {
        // The count is passed as Int twice: once to choose the plural form and once as the format
        // argument. A count of 1 selects the singular form.
        pluralStringResource(R.plurals.share_group_members, group.memberCount.toInt(), group.memberCount.toInt())
    } else if (member != null && member.displayName.isNotBlank()) {
        member.email
    } else {
        null
    }

    Column(modifier = modifier) {
        Text(name, style = MaterialTheme.typography.bodyLarge)
        subtitle?.let { Hint(it) }
    }
}

/**
 * Muted and ErrorText differ only in colour; both use bodyMedium.
 */
@Composable
private fun Muted(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun ErrorText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
}

/** Caps the candidate list's height; longer lists scroll inside it. */
private val MEMBER_LIST_MAX_HEIGHT = 240.dp
