package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.SyncOutcome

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
