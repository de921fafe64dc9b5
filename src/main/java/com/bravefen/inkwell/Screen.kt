package com.bravefen.inkwell

/** Top-level destinations. */
private enum class Screen { BOARD, EDITOR, SYNC, TAGS }
