package com.bravefen.inkwell.ui

import androidx.compose.ui.geometry.Offset

/**
 * The drag callbacks a card reports to: the start (card id and position), each move, and the end.
 */
internal class CardCarrier(
    val onStart: (id: String, wallAt: Offset) -> Unit,
    val onMove: (wallAt: Offset) -> Unit,
    val onEnd: () -> Unit,
)
