package com.bravefen.inkwell.ui

import androidx.compose.ui.geometry.Offset

/**
 * One card in flight. [from] is the position the press began at and [at] the current one; the
 * rendered card sits at [startTopLeft] moved by the net displacement between them.
 */
internal data class CardDrag(
    val id: String,
    val from: Offset,
    val at: Offset,
    val startTopLeft: Offset,
) {
    /**
     * For example, a press from (10,10) to (40,25) with start (100,200) draws the card at
     * (130,215).
     */
    val topLeft: Offset get() = startTopLeft + (at - from)
}
