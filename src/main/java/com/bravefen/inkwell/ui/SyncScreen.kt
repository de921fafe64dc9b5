/*
 * Builds the Sync settings screen as stateless Compose UI: the caller supplies a SyncState, the
 * automatic-sync flag, an UpdateState and callbacks, and every user action goes back out through
 * those lambdas. SyncScreen picks one body from the state, either a spinner, LinkedPanel or
 * UnlinkedPanel, and always adds BuildLine beneath it. LinkedPanel keeps one piece of local state,
 * the disconnect-confirmation flag, so Disconnect first opens a dialog and only its confirm button
 * calls onUnlink.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.UpdateOutcome
import com.bravefen.inkwell.installedVersionName

/**
 * The Sync panel. Body switches on link state: while loading a spinner shows, not-linked shows
 * the connect form, linked shows status + Sync now + a Disconnect that asks for confirmation.
 * The installed build is shown underneath in every mode.
 */
@Composable
fun SyncScreen(
    state: SyncState,
    onClose: () -> Unit,
    onProbe: (String) -> Unit,
    onClearProbe: () -> Unit,
    onLink: (String, Credentials) -> Unit,
    onSyncNow: () -> Unit,
    onUnlink: () -> Unit,
    onDismissRevokeNotice: () -> Unit,
    automatic: Boolean,
    onAutomaticChange: (Boolean) -> Unit,
    update: UpdateState,
    onCheckUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    onDismissUpdateError: () -> Unit,
    onInstallOutcome: (UpdateOutcome.Result) -> Unit,
) {
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.sync_title)) }, navigationIcon = { BackButton(onClose, R.string.editor_back) }) },
    ) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Loading is checked before linked, so while loading is true the spinner shows even if
            // linked is also true.
            if (state.loading) {
                CircularProgressIndicator(Modifier.padding(32.dp))
            } else if (state.linked) {
                // Only the linked body gets the update callbacks, so the updates card never
                // appears while unlinked or loading.
                LinkedPanel(state, onSyncNow, onUnlink, automatic, onAutomaticChange, update, onCheckUpdate, onInstallUpdate, onDismissUpdateError, onInstallOutcome)
            } else {
                UnlinkedPanel(state, onProbe, onClearProbe, onLink, onDismissRevokeNotice)
            }
            // This sits outside the if/else, so the build line renders under the spinner as well
            // as under either panel.
            BuildLine()
        }
    }
}

/** The installed build, shown under both panel modes; falls back to an "unknown" label. */
@Composable
private fun BuildLine() {
    val context = LocalContext.current
    // Read here rather than inside remember, because stringResource is composable and remember's
    // calculation lambda is not.
    val buildUnknown = stringResource(R.string.build_unknown)
    // Keyed on context, so installedVersionName runs once per context instead of on every
    // recomposition; a null result falls back to the label read above.
    val build = remember(context) { installedVersionName(context) ?: buildUnknown }
    Hint(build, Modifier.padding(bottom = 16.dp))
}

/**
 * Linked-mode body: a status panel, the automatic toggle, Sync now and Disconnect, the outcome,
 * degraded and error notices, the updates card, a footer and the disconnect dialog.
 */
@Composable
private fun LinkedPanel(
    syncState: SyncState,
    onSyncNow: () -> Unit,
    onUnlink: () -> Unit,
    autoSync: Boolean,
    onAutoSyncChange: (Boolean) -> Unit,
    updateState: UpdateState,
    onCheckForUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    onDismissUpdateError: () -> Unit,
    onInstallOutcome: (UpdateOutcome.Result) -> Unit,
) {
    // Held with plain remember, so an open confirmation resets to closed when this composition is
    // recreated.
    var confirmDisconnect by remember { mutableStateOf(false) }

    Panel {
        Text(stringResource(R.string.sync_connected_to), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // With no status this shows an empty string rather than failing.
        Text(syncState.status?.serverUrl.orEmpty(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        syncState.linkedAs?.let { Hint(stringResource(R.string.sync_linked_as, it)) }
        // Either a null status or a null lastSyncAt gives the "never" label; otherwise
        // formatInstant renders the timestamp.
        Text(
            stringResource(R.string.sync_last_synced, syncState.status?.lastSyncAt?.let(::formatInstant) ?: stringResource(R.string.sync_never)),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (syncState.pending) Hint(stringResource(R.string.sync_unsent))
    }

    // Automatic sync toggle; disabled while a sync is busy.
    AutomaticRow(automatic = autoSync, enabled = !syncState.busy, onChange = onAutoSyncChange)

    // The bar follows syncing, while the buttons below follow busy; the two flags are read
    // separately.
    if (syncState.syncing) LinearProgressIndicator(Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Button(onClick = onSyncNow, enabled = !syncState.busy) { Text(stringResource(R.string.sync_now)) }
        // This only opens the confirmation dialog; onUnlink is called from the dialog's confirm
        // action.
        TextButton(onClick = { confirmDisconnect = true }, enabled = !syncState.busy) { Text(stringResource(R.string.sync_disconnect)) }
    }

    // Summary line, hidden while a sync error is shown; rejected pushes get a warning.
    syncState.lastOutcome?.let { outcome ->
        if (syncState.syncError == null) Hint(syncSummary(outcome))
        // rejected is unsigned, hence the 0u comparison. For example, rejected = 3u with errors
        // ["a", "b"] gives plural quantity 3 and arguments 3 and "a; b".
        if (outcome.push.rejected > 0u) {
            Notice(Tone.WARN, stringResource(R.string.sync_rejected_title), pluralStringResource(R.plurals.sync_rejected_body, outcome.push.rejected.toInt(), outcome.push.rejected.toInt(), outcome.push.errors.joinToString("; ")))
        }
    }
    // Degraded data-type warning when any are listed.
    if (syncState.degraded.isNotEmpty()) {
        Notice(Tone.WARN, stringResource(R.string.sync_degraded_title),
            stringResource(R.string.sync_degraded_body, syncState.degraded.joinToString(", ")))
    }
    // When syncError is set the summary above is hidden, but any rejected-push warning still shows
    // next to this error.
    syncState.syncError?.let { Notice(Tone.ERROR, stringResource(R.string.sync_failed_title), it) }

    // The updates card sits right here, just above the footer.
    UpdateCard(
        state = updateState,
        onCheck = onCheckForUpdate,
        onInstall = onInstallUpdate,
        onDismissError = onDismissUpdateError,
        onOutcome = onInstallOutcome,
    )

    Hint(
        stringResource(R.string.sync_footer),
        Modifier.padding(vertical = 8.dp),
    )

    // The dialog is composed last and reads the local flag; dismissing just clears it.
    if (confirmDisconnect) {
        // onConfirm clears the flag before calling onUnlink, so the dialog closes whatever the
        // unlink does to state.
        ConfirmDialog(
            title = stringResource(R.string.sync_disconnect_title),
            body = stringResource(R.string.sync_disconnect_body),
            confirm = stringResource(R.string.sync_disconnect),
            onDismiss = { confirmDisconnect = false },
            onConfirm = {
                confirmDisconnect = false
                onUnlink()
            },
        )
    }
}

/**
 * The automatic sync setting row: label + a hint that flips with the toggle, and a Switch trailing it.
 */
@Composable
private fun AutomaticRow(automatic: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The text column takes weight(1f), pushing the Switch to the trailing edge.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.sync_automatic), style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(if (automatic) R.string.sync_automatic_on else R.string.sync_automatic_off),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // checked comes straight from the caller, so the switch only moves once the caller feeds
        // back a new automatic value after onChange.
        Switch(checked = automatic, onCheckedChange = onChange, enabled = enabled)
    }
}
