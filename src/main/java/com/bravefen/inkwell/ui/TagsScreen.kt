/*
 * Renders a tag manager as one Compose screen, driven entirely by the TagsState passed in and
 * reporting every change out through callbacks. TagsScreen stacks a progress bar, an error banner,
 * the new-tag field, an empty notice and a lazy list of TagRow. Each row action only records which
 * dialog to open in the screen's single dialog state, and the when block at the end renders that
 * dialog. Every confirming path clears the dialog state before calling the outer callback with tag
 * ids. Renames are checked against folded names of the other tags and, on a match, go through
 * ConfirmMerge first.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Label

/**
 * The tag manager: create, rename, recolour, merge and delete tags, with a per-tag note count. A rename onto the name
 * of another tag asks for confirmation before it merges the two.
 */
@Composable
fun TagsScreen(
    state: TagsState,
    onClose: () -> Unit,
    onCreate: (String) -> Unit,
    onRename: (String, String) -> Unit,
    onColour: (String, String) -> Unit,
    onDelete: (String) -> Unit,
    onMerge: (String, String) -> Unit,
    onDismissError: () -> Unit,
) {
    // Which dialog, if any, is open. Exactly one at a time: a rename that would merge replaces itself with the
    // merge confirmation.
    var dialog by remember { mutableStateOf<TagDialog?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.tags_title)) }, navigationIcon = { BackButton(onClose, R.string.tags_back) })
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The bar shows only while busy, and the same flag disables the new-tag field and
            // every row control below.
            if (state.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // The banner appears only while an error is set; dismissing it only reports through
            // onDismissError, so the screen keeps showing it until the state no longer carries an
            // error.
            state.error?.let { ErrorBanner(it, onDismissError) }

            // Disabled while busy, so no tag can be created while an operation is running.
            NewTagField(enabled = !state.busy, onCreate = onCreate)

            // The notice waits for loading to finish, so an empty list during loading shows
            // nothing; the empty LazyColumn is still laid out below it.
            if (!state.loading && state.tags.isEmpty()) EmptyTags()

            // The weight gives the list whatever height is left under the bar, banner, field and
            // notice, so it scrolls inside the remaining space.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Keying by id keeps each row's remembered state, such as its open menu, attached
                // to the same tag when tags are added, removed or reordered.
                items(state.tags, key = { it.id }) { tag ->
                    TagRow(
                        label = tag,
                        enabled = !state.busy,
                        onColour = { dialog = TagDialog.Colour(tag) },
                        onRename = { dialog = TagDialog.Rename(tag) },
                        onMerge = { dialog = TagDialog.Merge(tag) },
                        onDelete = { dialog = TagDialog.Delete(tag) },
                    )
                }
            }
        }
    }

    // Binding the state to open lets each branch smart-cast it to its variant; every confirm
    // lambda sets the state to null before calling out, so the dialog closes whatever the callback
    // then does.
    when (val open = dialog) {
        null -> {}
        is TagDialog.Rename -> {
            // The full tag list is passed, including the tag being renamed; RenameDialog itself
            // skips that tag by id when looking for a collision.
            RenameDialog(
                label = open.tag,
                existing = state.tags,
                onDismiss = { dialog = null },
                onRename = { name ->
                    dialog = null
                    onRename(open.tag.id, name)
                },
                onWouldMerge = { target, name -> dialog = TagDialog.ConfirmMerge(open.tag, target, name) },
            )
        }
        is TagDialog.ConfirmMerge -> {
            // Confirming sends the original tag's id and the typed name through onRename, not
            // onMerge; cancelling drops the rename entirely rather than returning to the rename
            // dialog.
            ConfirmDialog(
                title = stringResource(R.string.tags_rename_merges_title, hashtag(open.into.name)),
                body = stringResource(R.string.tags_rename_merges_body, hashtag(open.into.name)),
                confirm = stringResource(R.string.tags_rename_merges_confirm),
                onDismiss = { dialog = null },
                onConfirm = {
                    dialog = null
                    onRename(open.tag.id, open.name)
                },
            )
        }
        is TagDialog.Merge -> {
            // The tag itself is filtered out, so it can never be merged into itself; with only one
            // tag the list is empty and the dialog says so. The callback receives the source id
            // first, then the target id.
            MergeDialog(
                label = open.tag,
                targets = state.tags.filter { it.id != open.tag.id },
                onDismiss = { dialog = null },
                onMerge = { target ->
                    dialog = null
                    onMerge(open.tag.id, target.id)
                },
            )
        }
        is TagDialog.Delete -> {
            // The body names how many notes lose the tag, where that count is known.
            val count = open.tag.count?.takeIf { it > 0 }
            // A null or non-positive count falls back to the uncounted body; a count of 3 picks
            // the plural form for 3 and formats 3 into it.
            val body =
                if (count == null) stringResource(R.string.tags_delete_body)
                else pluralStringResource(R.plurals.tags_delete_body_counted, count.toInt(), count.toInt())
            // Confirming clears the dialog and then reports only the tag's id.
            ConfirmDialog(
                title = stringResource(R.string.tags_delete_title, hashtag(open.tag.name)),
                body = body,
                footnote = stringResource(R.string.tags_delete_from_text),
                confirm = stringResource(R.string.tags_delete_confirm),
                onDismiss = { dialog = null },
                onConfirm = {
                    dialog = null
                    onDelete(open.tag.id)
                },
            )
        }
        is TagDialog.Colour -> {
            // The picker reports the chosen tint's key, which is passed on unchanged together with
            // the tag's id.
            ColourDialog(
                label = open.tag,
                onDismiss = { dialog = null },
                onPick = { key ->
                    dialog = null
                    onColour(open.tag.id, key)
                },
            )
        }
    }
}

/** Which dialog the screen is showing. At most one at a time. */
internal sealed interface TagDialog {
    /**
     * Like every variant, this holds the Label captured when the row action was tapped, so titles
     * and ids come from that snapshot even if state.tags changes while the dialog is open.
     */
    data class Colour(
        val tag: Label,
    ) : TagDialog

    /**
     * Carries only the tag being renamed; the typed name lives inside RenameDialog until it is
     * submitted.
     */
    data class Rename(
        val tag: Label,
    ) : TagDialog

    /** A rename whose new name folds onto [into]: merging is an option, but not one taken quietly. */
    data class ConfirmMerge(
        val tag: Label,
        val into: Label,
        val name: String,
    ) : TagDialog

    /**
     * Carries the source tag; the candidate targets are recomputed from state.tags on every
     * recomposition.
     */
    data class Merge(
        val tag: Label,
    ) : TagDialog

    /**
     * Carries the tag to delete; its count, read when the dialog renders, chooses the dialog's
     * wording.
     */
    data class Delete(
        val tag: Label,
    ) : TagDialog
}

/**
 * Adds the prefix without checking the name, so "work" becomes "#work" and a name already starting
 * with # gets a second one.
 */
fun hashtag(name: String) = "#$name"

/**
 * Diameter shared by the row swatch and the picker swatches.
 */
private val SWATCH = 22.dp

/** A filled circle in a tint's chip colours. Shared with the colour picker. */
@Composable
private fun Swatch(
    tint: NoteTint,
    dark: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is chained after the clip, so a clickable passed in draws its ripple
    // inside the circle.
    Box(
        modifier =
            Modifier
                .size(SWATCH)
                .clip(CircleShape)
                .background(tint.chipBackground(dark))
                .border(1.dp, tint.chipBorder(dark), CircleShape)
                .then(modifier),
    )
}

// --------------------------------------------------------------------------------------------------------------------

@Composable
private fun NewTagField(
    enabled: Boolean,
    onCreate: (String) -> Unit,
) {
    // The draft name is held locally and survives recomposition, but not leaving the screen.
    var name by remember { mutableStateOf("") }
    // Whitespace-only input is ignored; any other input is sent untrimmed, so "  work " is passed
    // as typed, and the field is cleared straight after the callback without waiting for the
    // result.
    val submit = {
        if (name.isNotBlank()) {
            onCreate(name)
            name = ""
        }
    }
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The keyboard Done action runs the same submit as the button, so the blank check applies
        // to both paths.
        PlainTextField(
            value = name,
            onValueChange = { name = it },
            // Weight, not fill: the field shares the row with the Add button.
            modifier = Modifier.weight(1f),
            hint = R.string.tags_new_hint,
            enabled = enabled,
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
        )
        // Disabled while the name is blank.
        TextButton(onClick = submit, enabled = enabled && name.isNotBlank()) { Text(stringResource(R.string.tags_create)) }
    }
}

/**
 * Static copy only; TagsScreen decides when it appears.
 */
@Composable
private fun EmptyTags() {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(stringResource(R.string.tags_empty_title), style = MaterialTheme.typography.titleSmall)
        Text(
            stringResource(R.string.tags_empty_body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// --------------------------------------------------------------------------------------------------------------------

@Composable
internal fun TagRow(
    label: Label,
    enabled: Boolean,
    onColour: () -> Unit,
    onRename: () -> Unit,
    onMerge: () -> Unit,
    onDelete: () -> Unit,
) {
    // Follows the system dark setting rather than any app theme choice, both here and in the
    // dialogs.
    val dark = isSystemInDarkTheme()
    // The tint is derived from the tag's name together with its stored colour, and supplies the
    // swatch, ink and chip colours used on this row.
    val tint = labelTintFor(label.name, label.color)
    // Per-row menu state; the list's id key keeps it with this tag.
    var menuOpen by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The swatch is itself the colour control: tapping it opens the picker.
        Swatch(tint, dark, Modifier.clickable(enabled = enabled, onClick = onColour))

        // The weight gives the name and count all width left between the swatch and the menu
        // button.
        Column(modifier = Modifier.weight(1f)) {
            // The name is drawn in the tag's own tint, in its dark or light variant.
            Text(hashtag(label.name), style = MaterialTheme.typography.bodyLarge, color = tint.tagInk(dark))
            Text(
                countLabel(label.count),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Column {
            // The menu button is disabled while busy, like the swatch.
            IconButton(onClick = { menuOpen = true }, enabled = enabled) {
                Icon(Icons.Outlined.MoreVert, contentDescription = stringResource(R.string.tags_actions))
            }
            // Each item is handed a lambda that closes the menu, together with the screen callback
            // that opens the matching dialog.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                MenuItem(R.string.tags_rename, onClose = { menuOpen = false }, onClick = onRename)
                MenuItem(R.string.tags_merge, onClose = { menuOpen = false }, onClick = onMerge)
                MenuItem(R.string.tags_delete, onClose = { menuOpen = false }, onClick = onDelete)
            }
        }
    }
}

/** The row's note count: blank when unknown, "no notes" at zero, otherwise a plural such as "5 notes". */
@Composable
private fun countLabel(count: Long?): String =
    when {
        // Zero and negative counts both read as "no notes"; 5 selects the plural form for 5 and
        // formats 5 into it.
        count == null -> ""
        count <= 0L -> stringResource(R.string.tags_count_none)
        else -> pluralStringResource(R.plurals.tags_count, count.toInt(), count.toInt())
    }

// --------------------------------------------------------------------------------------------------------------------

@Composable
private fun RenameDialog(
    label: Label,
    existing: List<Label>,
    onDismiss: () -> Unit,
    onRename: (String) -> Unit,
    onWouldMerge: (Label, String) -> Unit,
) {
    // Keyed by the tag's id, so the draft starts as the tag's current name and resets if the
    // dialog is reopened for a different tag.
    var name by remember(label.id) { mutableStateOf(label.name) }
    // The trimmed text is used both for the collision check and as the name submitted, so " Work "
    // is sent as "Work".
    val trimmed = name.trim()
    // Both sides of the comparison go through foldTag, so a match depends on the folded forms
    // rather than the exact spelling.
    val folded = foldTag(trimmed)

    // A rename onto a name another tag already has would join the two, so the collision is handed back for
    // confirmation instead of renaming straight away.
    val collision = existing.firstOrNull { it.id != label.id && foldTag(it.name) == folded }

    // Empty input does nothing; renaming a tag to a folded form of its own name is no collision,
    // because its own id is excluded, and goes straight to onRename.
    val submit = {
        if (trimmed.isNotEmpty()) {
            if (collision != null) onWouldMerge(collision, trimmed) else onRename(trimmed)
        }
    }

    // Confirm stays disabled until the trimmed name is non-empty; cancel and outside dismissal
    // both call onDismiss without renaming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = submit, enabled = trimmed.isNotEmpty()) { Text(stringResource(R.string.tags_rename_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.tags_rename_title, hashtag(label.name))) },
        text = {
            PlainTextField(
                value = name,
                onValueChange = { name = it },
                hint = R.string.tags_new_hint,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
        },
    )
}

/**
 * Offers every other tag as a merge target, and the choice itself performs the merge.
 */
@Composable
private fun MergeDialog(
    label: Label,
    targets: List<Label>,
    onDismiss: () -> Unit,
    onMerge: (Label) -> Unit,
) {
    val dark = isSystemInDarkTheme()
    // There is no confirm button: tapping a target is the confirmation, so only Cancel appears.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.tags_merge_title, hashtag(label.name))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    stringResource(R.string.tags_merge_body, hashtag(label.name)),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Shown when the only tag is the one being merged, leaving nothing to choose.
                if (targets.isEmpty()) {
                    Text(
                        stringResource(R.string.tags_merge_none),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Each tap merges at once, with no second confirmation step.
                targets.forEach { target ->
                    // Each target in its own colour.
                    val tint = labelTintFor(target.name, target.color)
                    Text(
                        hashtag(target.name),
                        modifier = Modifier.fillMaxWidth().clickable { onMerge(target) }.padding(vertical = 8.dp),
                        style = MaterialTheme.typography.bodyLarge,
                        color = tint.tagInk(dark),
                    )
                }
            }
        },
    )
}

/**
 * Lists every tint in NOTE_TINTS and reports the key of the one tapped.
 */
@Composable
private fun ColourDialog(
    label: Label,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val dark = isSystemInDarkTheme()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.tags_colour_of, hashtag(label.name))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each key and entry pair becomes one tappable row, in NOTE_TINTS iteration order.
                NOTE_TINTS.forEach { (key, entry) ->
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clickable { onPick(key) }
                                .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No modifier is passed here because the whole row is the click target.
                        Swatch(entry, dark)
                        // The tag's current colour is picked out in the primary colour.
                        Text(
                            stringResource(entry.label),
                            style = MaterialTheme.typography.bodyMedium,
                            color =
                                if (key == label.color) {
                                    // Highlighted only when the key equals the tag's stored
                                    // colour; a colour that matches no key highlights no row.
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                        )
                    }
                }
            }
        },
    )
}
