package com.bravefen.inkwell.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravefen.inkwell.AppUpdate
import com.bravefen.inkwell.UpdateOutcome
import com.bravefen.inkwell.core.Inkwell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The in-app updater. [check] looks for an update on demand; [checkInBackground] does so at most
 * once per [CHECK_INTERVAL_MS], and only in builds that update themselves, then fetches the APK
 * once on Wi-Fi. The user taps Install to hand the downloaded APK to [AppUpdate.install].
 */
class UpdateViewModel(private val core: Inkwell, private val context: Context) : ViewModel() {
    var state by mutableStateOf(
        UpdateState(
            installedVersion = AppUpdate.installedVersionCode(context),
            selfUpdates = AppUpdate.selfUpdates(context),
        )
    )
        private set

    /**
     * Starting at zero lets the first background check run at once.
     */
    private var lastCheckAt = 0L

    fun check() = runCheck(fetchWhenFound = false)

    fun checkInBackground() {
        val now = System.currentTimeMillis()
        if (!state.selfUpdates || state.busy) return
        if (state.ready) {
            // Already downloaded: bring a dismissed prompt back.
            if (state.nagDismissed) state = state.copy(nagDismissed = false)
            return
        }
        // An update is known but not yet downloaded, so the fetch is retried on Wi-Fi with no new
        // check and no interval wait.
        if (state.available != null) {
            if (AppUpdate.onWifi(context)) viewModelScope.launch { download() }
            return
        }
        if (now - lastCheckAt < CHECK_INTERVAL_MS) return
        // Stamped before the check runs, so a failed check also waits the full interval before the
        // next try.
        lastCheckAt = now
        runCheck(fetchWhenFound = true)
    }

    private fun runCheck(fetchWhenFound: Boolean) {
        viewModelScope.launch {
            state = state.copy(checking = true, upToDate = false, error = null)
            try {
                val update = core.clientUpdate(state.installedVersion)
                // A newly found update clears an earlier dismissal so its prompt shows again; with
                // no update the dismissal is kept.
                state = state.copy(checking = false, available = update, upToDate = update == null,
                    nagDismissed = if (update == null) state.nagDismissed else false)
            } catch (e: Exception) {
                state = state.copy(checking = false, error = e.shownAs(FALLBACK))
            }
            // Runs in the same coroutine after busy is cleared, so the fetch starts only once the
            // check has finished.
            if (fetchWhenFound && state.available != null && AppUpdate.onWifi(context)) download()
        }
    }

    private suspend fun download() {
        state = state.copy(downloading = true, error = null)
        try {
            val target = AppUpdate.downloadTarget(context)
            core.downloadClientUpdate(target.absolutePath)
            state = state.copy(downloading = false, ready = true)
        } catch (e: Exception) {
            state = state.copy(downloading = false, error = e.shownAs(FALLBACK_DOWNLOAD))
        }
    }

    fun dismissNag() {
        state = state.copy(nagDismissed = true)
    }

    /** Install the downloaded APK, fetching it first if nothing has yet. */
    fun downloadAndInstall() {
        viewModelScope.launch {
            state = state.copy(working = true, error = null)
            // Drops any pending outcome left by an earlier attempt before this one starts.
            UpdateOutcome.clear()
            val failed = try {
                val target = AppUpdate.downloadTarget(context)
                // Skips the fetch when the APK was already downloaded.
                if (!state.ready) core.downloadClientUpdate(target.absolutePath)
                withContext(Dispatchers.IO) { AppUpdate.install(context, target) }
            } catch (e: Exception) {
                e.shownAs(FALLBACK)
            }
            // null: nothing failed here, so the state stays as it is.
            state = if (failed == null) state else state.copy(working = false, error = failed)
        }
    }

    /** Shows the result of a finished install and clears the pending outcome. */
    fun consumeInstallOutcome(result: UpdateOutcome.Result) {
        UpdateOutcome.clear()
        state = state.copy(working = false, error = result.error)
    }

    fun dismissError() {
        state = state.copy(error = null)
    }
}

internal const val FALLBACK = "The update couldn't be checked."

internal const val FALLBACK_DOWNLOAD = "The update couldn't be downloaded."

/**
 * 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms.
 */
internal const val CHECK_INTERVAL_MS = 6L * 60 * 60 * 1000
