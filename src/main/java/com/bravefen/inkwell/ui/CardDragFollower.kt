/*
 * Shifts a card's drawn layer so that it follows an active drag, offset from where the card
 * started.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

import com.bravefen.inkwell.core.Note

internal class CardDragFollower(
    private val dragState: MutableState<CardDrag?>,
    private val bounds: CardBounds,
    private val note: Note,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(layer: GraphicsLayerScope) {
        val drag = dragState.value
        // With no drag in progress, nothing is set.
        drag?.let {
            val rect = bounds.get(note.id)
            // The card's current recorded position wins over the drag's saved start. For example,
            // a start of (10,20) and a drag at (40,25) give a translation of (30,5).
            val dragStart = rect?.topLeft ?: it.startTopLeft
            layer.translationX = it.topLeft.x - dragStart.x
            layer.translationY = it.topLeft.y - dragStart.y
        }
    }
}
