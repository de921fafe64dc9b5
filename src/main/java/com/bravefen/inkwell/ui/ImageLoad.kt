/*
 * Three-state image result: still loading, a ready bitmap, or missing.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.graphics.ImageBitmap

internal sealed interface ImageLoad {
  data object Loading : ImageLoad

  data class Ready(val bitmap: ImageBitmap) : ImageLoad

  data object Missing : ImageLoad
}
