package com.bravefen.inkwell.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build

import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Attachment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hand an attachment to the system clipboard.
 *
 * On Android 13+ the system shows its own clipboard confirmation, so the
 * "copied" toast is only shown below 13.
 */
internal suspend fun copyAttachmentToClipboard(
    context: Context,
    files: AttachmentFiles,
    attachment: Attachment,
) {
    // Only preparing the clip runs on the IO dispatcher; setting the clipboard and showing any
    // toast happen back on the caller's context once withContext returns.
    when (val handout = withContext(Dispatchers.IO) { files.clip(attachment) }) {
        is Handout.Ready -> {
            context.getSystemService(ClipboardManager::class.java)!!
                .setPrimaryClip(handout.value)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                toast(context, context.getString(R.string.attach_copied))
            }
        }
        is Handout.Failed -> toast(context, handout.message)
    }
}
