package com.bravefen.inkwell.ui

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Compatibility
import com.bravefen.inkwell.core.RevokeOutcome

/**
 * The not-linked-yet body of the sync screen: a step-by-step guide (address → probe → verdict →
 * sign-in → link).
 *
 * Probing is its own call ([onProbe]) whose result it reflects back via
 * [state]`.probe`/[state]`.probeError`, and linking is a second call once the verdict is usable.
 * Editing the address clears any earlier probe result via [onClearProbe], so the verdict never
 * describes a server other than the one typed.
 */
@Composable
internal fun UnlinkedPanel(
    state: SyncState,
    onProbe: (String) -> Unit,
    onClearProbe: () -> Unit,
    onLink: (String, Credentials) -> Unit,
    onDismissRevokeNotice: () -> Unit,
) {
    // Survive rotation and process death.
    var url by rememberSaveable { mutableStateOf("") }
    var mode by rememberSaveable { mutableStateOf(LinkMode.PASSWORD) }
    var email by rememberSaveable { mutableStateOf("") }
    // The default name is worked out only when there is no saved value, so a user's edit survives
    // rotation and is not replaced.
    var deviceName by rememberSaveable { mutableStateOf(defaultDeviceName()) }
    // Secrets are deliberately not rememberSaveable, so they are never written to the saved state.
    var password by remember { mutableStateOf("") }
    var token by remember { mutableStateOf("") }

    // A revoke that was not supported or failed server-side is surfaced until dismissed.
    state.lastRevoke?.let { RevokeNotice(it, onDismissRevokeNotice) }

    Panel { Text(stringResource(R.string.sync_offline_body)) }

    AddressSection(
        url = url,
        onUrlChange = {
            url = it
            // Editing the address invalidates whatever was probed before it; drop the stale
            // verdict so the screen never shows "version …" for a server we are not pointing at.
            if (state.probe != null || state.probeError != null) onClearProbe()
        },
        busy = state.busy,
        onProbe = { onProbe(url) },
    )

    ProbeSection(state)

    // Hiding the form when the probe is cleared or unusable does not reset the typed fields,
    // because their state is held above this check.
    if (state.probeUsable) {
        SignInFields(
            mode = mode,
            onMode = { mode = it },
            email = email,
            onEmail = { email = it },
            password = password,
            onPassword = { password = it },
            token = token,
            onToken = { token = it },
            deviceName = deviceName,
            onDeviceName = { deviceName = it },
        )

        // The link failure appears just above the button, so a retry uses the same form.
        state.linkError?.let {
            Notice(Tone.ERROR, stringResource(R.string.sync_link_failed), it)
        }
        // The bar stays up through the sync that follows a link, not just the link call.
        if (state.linking || state.syncing) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // Build the credential for the *active* mode; it is non-null exactly when that mode's
        // required fields are filled in, which is what gates the button.
        val credentials = when (mode) {
            // The password only has to be non-empty, so a password of spaces still counts as
            // filled in. The device name is never required and is passed as typed, even if blank.
            LinkMode.PASSWORD -> Credentials.Password(email, password, deviceName)
                .takeIf { email.isNotBlank() && password.isNotEmpty() }
            // Token mode needs nothing but a non-blank token; email, password and device name are
            // ignored.
            LinkMode.TOKEN -> Credentials.Token(token).takeIf { token.isNotBlank() }
        }
        // The button is also disabled while busy, so a second link cannot start while one is in
        // flight.
        Button(
            onClick = { credentials?.let { onLink(url, it) } },
            enabled = credentials != null && !state.busy,
        ) { Text(stringResource(R.string.sync_connect)) }

        UnlinkedUpdateNote()
    }
}

/** The sign-in form for the active [mode] — password fields, or a single token field. */
@Composable
private fun SignInFields(
    mode: LinkMode,
    onMode: (LinkMode) -> Unit,
    email: String,
    onEmail: (String) -> Unit,
    password: String,
    onPassword: (String) -> Unit,
    token: String,
    onToken: (String) -> Unit,
    deviceName: String,
    onDeviceName: (String) -> Unit,
) {
    Text(stringResource(R.string.sync_signin), style = MaterialTheme.typography.labelLarge)

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        FilterChip(
            selected = mode == LinkMode.PASSWORD,
            onClick = { onMode(LinkMode.PASSWORD) },
            label = { Text(stringResource(R.string.sync_mode_password)) },
        )
        FilterChip(
            selected = mode == LinkMode.TOKEN,
            onClick = { onMode(LinkMode.TOKEN) },
            label = { Text(stringResource(R.string.sync_mode_token)) },
        )
    }

    // Only the active mode's fields are composed, but both modes' values stay in the caller's
    // state. Switching back shows what was typed before.
    when (mode) {
        LinkMode.PASSWORD -> {
            PlainTextField(
                value = email,
                onValueChange = onEmail,
                hint = R.string.sync_email,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                ),
            )
            PlainTextField(
                value = password,
                onValueChange = onPassword,
                hint = R.string.sync_password,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                visualTransformation = PasswordVisualTransformation(),
            )
            PlainTextField(
                value = deviceName,
                onValueChange = onDeviceName,
                hint = R.string.sync_device_name,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            )
            Hint(stringResource(R.string.sync_device_name_help))
        }
        LinkMode.TOKEN -> {
            PlainTextField(
                value = token,
                onValueChange = onToken,
                hint = R.string.sync_token,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    imeAction = ImeAction.Done,
                ),
            )
            Hint(stringResource(R.string.sync_token_help))
        }
    }
}

/** The server-address row with its check button, plus a help hint below it. */
@Composable
private fun AddressSection(
    url: String,
    onUrlChange: (String) -> Unit,
    busy: Boolean,
    onProbe: () -> Unit,
) {
    Text(stringResource(R.string.sync_address_label), style = MaterialTheme.typography.labelLarge)
    Row(verticalAlignment = Alignment.CenterVertically) {
        PlainTextField(
            value = url,
            onValueChange = onUrlChange,
            modifier = Modifier.weight(1f),
            hint = R.string.sync_address_hint,
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Go,
            ),
            keyboardActions = KeyboardActions(onGo = { onProbe() }),
        )
        // A blank address cannot be checked from this button, and no second check can start while
        // busy.
        TextButton(onClick = onProbe, enabled = url.isNotBlank() && !busy) {
            Text(stringResource(R.string.sync_check))
        }
    }
    Hint(stringResource(R.string.sync_address_help))
}

/** The preflight result: a spinner while probing, the failure notice, and the verdict panel once a
 *  probe has succeeded. A `http://` address adds the insecure-transport warning. */
@Composable
private fun ProbeSection(state: SyncState) {
    if (state.probing) LinearProgressIndicator(Modifier.fillMaxWidth())
    state.probeError?.let { Notice(Tone.ERROR, stringResource(R.string.sync_probe_failed), it) }
    state.probe?.let { info ->
        ProbeCard(info.siteName, info.version, info.compatibility)
        if (info.baseUrl.startsWith("http://")) {
            Notice(
                Tone.WARN,
                stringResource(R.string.sync_insecure_title),
                stringResource(R.string.sync_insecure_body),
            )
        }
    }
}

/** The server-verdict card: which server this is, and whether this app can talk to it. An
 *  incompatible server is shown in the error tone so the refusal reads as a hard stop. */
@Composable
private fun ProbeCard(siteName: String?, version: String?, compatibility: Compatibility) {
    // Only an Incompatible verdict switches to the error tone; every other compatibility value
    // keeps the neutral panel.
    val incompatible = compatibility is Compatibility.Incompatible
    Panel(if (incompatible) Tone.ERROR else Tone.NEUTRAL) {
        Text(
            siteName ?: stringResource(R.string.sync_server_generic),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // With no version from the server, the version line is omitted instead of being shown
        // empty.
        version?.let { Hint(stringResource(R.string.sync_server_version, it)) }
        Text(
            describeCompatibility(compatibility),
            style = MaterialTheme.typography.bodyMedium,
            color = if (incompatible) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The revoke verdict, surfaced once and dismissible. Only the `Unsupported` and `Failed`
 *  outcomes are shown; any other outcome renders nothing. */
@Composable
private fun RevokeNotice(outcome: RevokeOutcome, onDismiss: () -> Unit) {
    val text = when (outcome) {
        is RevokeOutcome.Unsupported -> stringResource(R.string.sync_revoke_unsupported)
        is RevokeOutcome.Failed -> stringResource(R.string.sync_revoke_failed, outcome.reason)
        else -> return
    }
    Notice(Tone.WARN, stringResource(R.string.sync_revoke_title), text, onDismiss = onDismiss)
}

/** A readable default device name from the build: the capitalised manufacturer and the model,
 *  falling back to a generic name when both are blank. */
private fun defaultDeviceName(): String {
    // Only the first character is title-cased; the rest of the manufacturer string keeps its
    // original case.
    val manufacturer = Build.MANUFACTURER?.replaceFirstChar { c -> c.titlecase() }
    // Blank parts are dropped and an exact repeat collapses, so manufacturer "google" with model
    // "Pixel 7" gives "Google Pixel 7", and "Google" with model "Google" gives just "Google". The
    // comparison is case-sensitive, so "Google" and "google" would both stay.
    return listOfNotNull(manufacturer, Build.MODEL)
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" ")
        .ifBlank { "Android phone" }
}
