package com.bravefen.inkwell.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Compatibility
import com.bravefen.inkwell.core.SyncOutcome

/**
 * A one-line summary of a sync cycle, for the manual-sync result. Lists
 * only non-empty categories ("sent", then "received", then attachments).
 * The fragments are joined into the enclosing sentence by [stringResource].
 */
@Composable
fun syncSummary(outcome: SyncOutcome): String {
    // Created and applied both count as sent, so 2 created plus 3 applied reads as 5.
    val sent = (outcome.push.created + outcome.push.applied).toInt()
    // Deletions pulled from the server count as received, alongside applied notes.
    val received = (outcome.pull.notesApplied + outcome.pull.notesDeleted).toInt()
    val attachments = outcome.pull.blobsDownloaded.toInt()
    val parts = buildList {
        if (sent > 0) add(stringResource(R.string.sync_summary_sent, sent))
        if (received > 0) add(stringResource(R.string.sync_summary_received, received))
        // Plural resources take the count twice: once to pick the form and once as the format
        // argument.
        if (attachments > 0) add(pluralStringResource(R.plurals.sync_summary_attachments, attachments, attachments))
        val uploaded = outcome.push.uploaded.toInt()
        if (uploaded > 0) add(pluralStringResource(R.plurals.sync_summary_uploaded, uploaded, uploaded))
    }
    // Shows up to date only when sent, received, downloaded and uploaded are all zero.
    val summary = if (parts.isEmpty()) {
        stringResource(R.string.sync_summary_uptodate)
    } else {
        stringResource(R.string.sync_summary, parts.joinToString(", "))
    }
    // The retryable tail: don't let up-to-date mask a missing attachment or
    // failed push upload.
    val failed = outcome.pull.blobsFailed.toInt()
    val pushFailed = outcome.push.uploadFailed.toInt()
    val failures = buildList {
        if (failed > 0) add(pluralStringResource(R.plurals.sync_summary_attachments_failed, failed, failed))
        if (pushFailed > 0) add(pluralStringResource(R.plurals.sync_summary_upload_failed, pushFailed, pushFailed))
    }
    // Failure fragments are always appended after a space, so they still show when nothing else
    // changed.
    return (listOf(summary) + failures).joinToString(" ")
}

// The reason string comes from the shared core and passes through unlocalized.
/** Plain-language rendering of a [Compatibility] outcome. */
@Composable
fun describeCompatibility(compatibility: Compatibility): String = when (compatibility) {
    is Compatibility.Ok -> stringResource(R.string.sync_compat_ok)
    is Compatibility.Degraded -> stringResource(
        R.string.sync_compat_degraded, compatibility.unavailable.joinToString(", "),
    )
    is Compatibility.Incompatible -> compatibility.reason
}
