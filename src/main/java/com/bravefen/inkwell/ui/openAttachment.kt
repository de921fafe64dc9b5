package com.bravefen.inkwell.ui

import android.content.Context
import android.content.Intent

import com.bravefen.inkwell.core.Attachment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Open an attachment: resolve its opener intent off the main thread and start it.
 */
internal suspend fun openAttachment(context: Context, files: AttachmentFiles, attachment: Attachment) {
    // Only the opener lookup leaves the caller's context; starting the intent or showing the
    // failure toast happens after withContext returns.
    when (val handout = withContext(Dispatchers.IO) { files.opener(attachment) }) {
        is Handout.Ready -> start(context, handout.value)
        is Handout.Failed -> toast(context, handout.message)
    }
}
