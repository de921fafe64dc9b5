/*
 * Compose UI for the app's self-update feature: a settings card, an in-app banner and a note for
 * when no server is linked. UpdateCard draws everything from an UpdateState snapshot and sends
 * user actions back through callbacks, so the caller owns all update state. The only state it
 * keeps itself is whether the app may install packages, which it re-reads whenever the UI returns
 * to the foreground. It reads install results from UpdateOutcome.latest and passes them to
 * onOutcome through a LaunchedEffect keyed on the result.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.AppUpdate
import com.bravefen.inkwell.R
import com.bravefen.inkwell.UpdateOutcome

/** Settings row: installed version, update check and manual install. */
@Composable
fun UpdateCard(
    state: UpdateState,
    onCheck: () -> Unit,
    onInstall: () -> Unit,
    onDismissError: () -> Unit,
    onOutcome: (UpdateOutcome.Result) -> Unit,
) {
    val context = LocalContext.current
    // remember computes this only on first composition, so a permission granted later in system
    // settings shows up only through the refresh below.
    var canInstall by remember { mutableStateOf(AppUpdate.canInstall(context)) }
    // On return to the foreground: refresh the install-permission grant.
    val refreshCanInstall = remember(context) { { canInstall = AppUpdate.canInstall(context) } }
    // The refresh lambda is remembered per context, so recompositions pass the same instance.
    ForegroundTransitions(refreshCanInstall)

    // Report each new install outcome once.
    UpdateOutcome.latest?.let { result ->
        LaunchedEffect(result) { onOutcome(result) }
    }

    Column(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        // Shown even for builds without self-updates.
        Hint(stringResource(R.string.update_installed_version, state.installedVersion))

        // Builds without self-updates get a note instead of the update controls.
        if (!state.selfUpdates) {
            Hint(stringResource(R.string.update_debug_build))
            // Leaving the Column lambda early skips the offer text, the progress bar, the buttons
            // and both notices.
            return@Column
        }

        // An offer takes priority over the up-to-date hint, and the else Unit branch shows nothing
        // when neither applies. Size is in bytes, so 3,145,728 bytes shows as 3.
        state.available?.let { offer ->
            Text(
                stringResource(R.string.update_available, offer.version, offer.size / BYTES_PER_MB),
                style = MaterialTheme.typography.bodyMedium
            )
        } ?: if (state.upToDate) Hint(stringResource(R.string.update_current)) else Unit

        // working only controls the progress bar, while busy disables the buttons, so the two
        // flags can differ.
        if (state.working) {
            LinearProgressIndicator(Modifier.fillMaxWidth().padding(vertical = 6.dp))
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // With no offer the row offers a check; once an offer exists, it offers the install
            // instead.
            if (state.available == null) {
                TextButton(onClick = onCheck, enabled = !state.busy) {
                    Text(stringResource(R.string.update_check))
                }
            } else {
                Button(onClick = onInstall, enabled = !state.busy) {
                    Text(stringResource(R.string.update_install))
                }
            }
        }

        // The action opens the settings screen from AppUpdate.installPermissionSettings;
        // canInstall is re-read when the user comes back to the foreground.
        if (state.available != null && !canInstall) {
            Notice(
                Tone.WARN,
                stringResource(R.string.update_permission_title),
                stringResource(R.string.update_permission_body),
                actionLabel = stringResource(R.string.update_permission_action),
                onAction = remember(context) { { context.startActivity(AppUpdate.installPermissionSettings(context)) } }
            )
        }

        state.error?.let {
            // Dismissing only calls onDismissError, and the notice stays until the caller clears
            // state.error.
            Notice(Tone.ERROR, stringResource(R.string.update_failed_title), it, onDismiss = onDismissError)
        }
    }
}

/** In-app banner for an update that is ready to install. */
@Composable
fun UpdateBanner(version: String, busy: Boolean, onInstall: () -> Unit, onDismiss: () -> Unit) {
    Banner(tintKey = "blue") {
        Text(
            stringResource(R.string.update_banner_ready, version),
            Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium
        )
        // While busy, a spinner replaces both buttons, so neither install nor later can be tapped
        // again until the work ends.
        if (busy) {
            CircularProgressIndicator(Modifier.size(BANNER_SPINNER), strokeWidth = 2.dp)
            Spacer(Modifier.size(12.dp))
        } else {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.update_later)) }
            TextButton(onClick = onInstall) { Text(stringResource(R.string.update_install)) }
        }
    }
}

/** Note that update checks need a linked server. */
@Composable
fun UnlinkedUpdateNote() {
    Hint(
        stringResource(R.string.update_needs_server),
        Modifier.padding(top = 8.dp, bottom = 24.dp)
    )
}

/**
 * 1024 × 1024 = 1,048,576, a binary megabyte.
 */
private const val BYTES_PER_MB = 1024 * 1024
private val BANNER_SPINNER = 18.dp
