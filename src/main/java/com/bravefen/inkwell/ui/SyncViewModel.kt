package com.bravefen.inkwell.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravefen.inkwell.core.Compatibility
import com.bravefen.inkwell.core.Inkwell
import com.bravefen.inkwell.core.SyncOutcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * True when a sync cycle actually changed local data. Counts what's read back
 * from the store — notes, labels, and downloaded attachments. Push-only
 * cycles change the server, not the local library, so they're false; any
 * pull reconciliation or attachment download is true.
 */
internal fun SyncOutcome.changedTheStore(): Boolean =
    pull.notesApplied > 0u || pull.notesDeleted > 0u ||
        pull.labelsApplied > 0u || pull.labelsDeleted > 0u ||
        pull.blobsDownloaded > 0u

/**
 * The sync screen: probe a server, pair, and run the first sync. The screen only renders
 * this state and calls these methods.
 */
class SyncViewModel(
    private val core: Inkwell,
    /** Called after a sync that wrote the store. */
    private val onStoreChanged: () -> Unit,
) : ViewModel() {
    var state by mutableStateOf(SyncState())
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            state =
                try {
                    val status = withContext(Dispatchers.IO) { core.syncStatus() }
                    val pending = withContext(Dispatchers.IO) { core.hasPending() }
                    state.copy(loading = false, status = status, pending = pending)
                } catch (e: Exception) {
                    // On failure the status becomes null while pending keeps its previous
                    // value.
                    state.copy(loading = false, status = null, syncError = e.shownAs())
                }
        }
    }

    /** Probe a URL; surfaces compatibility failures as `probeError`. */
    fun probe(url: String) {
        // A blank url is ignored without touching state.
        if (url.isBlank()) return
        viewModelScope.launch {
            // Drop the previous result and both errors first, so nothing stale shows while the
            // probe runs.
            state = state.copy(probing = true, probe = null, probeError = null, linkError = null)
            state =
                try {
                    state.copy(probing = false, probe = core.probe(url))
                } catch (e: Exception) {
                    state.copy(probing = false, probeError = e.shownAs())
                }
        }
    }

    /** Clear the current probe and any probe or link failure. */
    fun clearProbe() {
        state = state.copy(probe = null, probeError = null, linkError = null)
    }

    /**
     * Pair with [credentials] (a password account or a raw API token), then run the first
     * sync once linked. A failed sync leaves the account linked; only the outcome is absent.
     */
    fun link(url: String, credentials: Credentials) {
        // Fixed at call time: the probed base URL wins over the typed one, and the typed url is
        // used only when no probe is on record.
        val base = state.probe?.baseUrl ?: url
        viewModelScope.launch {
            state = state.copy(linking = true, linkError = null)
            state =
                try {
                    val identity =
                        when (credentials) {
                            is Credentials.Password -> core.linkWithPassword(
                                url = base,
                                email = credentials.email.trim(),
                                password = credentials.password,
                                deviceName = credentials.deviceName.trim(),
                            )
                            is Credentials.Token -> core.linkWithToken(base, credentials.token.trim())
                        }
                    val compatibility = state.probe?.compatibility
                    // Capabilities are deferred only when the probe reported Degraded; any other
                    // result leaves the list empty. The probe is dropped once linked.
                    state.copy(
                        linking = false,
                        linkedAs = identity.email,
                        degraded =
                            (compatibility as? Compatibility.Degraded)?.unavailable ?: emptyList(),
                        status = withContext(Dispatchers.IO) { core.syncStatus() },
                        probe = null,
                    )
                } catch (e: Exception) {
                    state.copy(linking = false, linkError = e.shownAs())
                }
            // Checked after the link result is committed to state, so syncNow starts from the new
            // identity and status.
            if (state.linked) syncNow()
        }
    }

    /** Run a sync now. Only the user's own "Sync now" should report failure; the quiet
     *  startup sync passes [announce] = false and stays silent on failure. */
    fun syncNow() = sync(announce = true)

    fun syncQuietly() = sync(announce = false)

    private fun sync(announce: Boolean) {
        viewModelScope.launch {
            // Clear the stale line for a manual attempt, but let a quiet startup sync leave an
            // earlier failure on screen.
            state =
                state.copy(
                    syncing = true,
                    syncError = if (announce) null else state.syncError,
                )
            state =
                try {
                    val outcome = core.syncNow()
                    state.copy(
                        syncing = false,
                        status = outcome.status,
                        pending = withContext(Dispatchers.IO) { core.hasPending() },
                        lastOutcome = outcome,
                        syncError = null,
                    )
                } catch (e: Exception) {
                    // A quiet failure leaves whatever error was already showing; only a manual
                    // sync replaces it. A success clears it either way.
                    state.copy(syncing = false, syncError = if (announce) e.shownAs() else state.syncError)
                }
            // A failed sync keeps the earlier lastOutcome, so this check can also see an outcome
            // from a previous run.
            if (state.lastOutcome?.changedTheStore() == true) onStoreChanged()
        }
    }

    /** Unpair and park the revoke outcome for the notice. */
    fun unlink() {
        viewModelScope.launch {
            // Unlinking reuses the syncing flag, so the screen shows the same busy state as a
            // sync.
            state = state.copy(syncing = true, syncError = null)
            state =
                try {
                    val outcome = core.unlink()
                    state.copy(
                        syncing = false,
                        status = withContext(Dispatchers.IO) { core.syncStatus() },
                        pending = false,
                        linkedAs = null,
                        degraded = emptyList(),
                        lastOutcome = null,
                        lastRevoke = outcome,
                    )
                } catch (e: Exception) {
                    state.copy(syncing = false, syncError = e.shownAs())
                }
        }
    }

    /** The user reads and acknowledges the unlink notice. */
    fun dismissRevokeNotice() {
        state = state.copy(lastRevoke = null)
    }

    /** The user reads and dismisses a manual sync's failure line. */
    fun dismissSyncError() {
        state = state.copy(syncError = null)
    }
}
