package com.bravefen.inkwell.ui

import androidx.compose.ui.graphics.ImageBitmap

import com.bravefen.inkwell.core.Attachment

/**
 * Decode an attachment's image through [AttachmentFiles.image], bounded by [maxPx].
 */
internal suspend fun loadAttachmentBitmap(
    files: AttachmentFiles,
    attachment: Attachment,
    maxPx: Int,
): ImageBitmap? = files.image(attachment, maxPx)
