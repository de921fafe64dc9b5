/*
 * Stores a note card's position in CardBounds each time its layout coordinates are reported.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot

import com.bravefen.inkwell.core.Note

internal class RecordCardBounds(
    private val bounds: CardBounds,
    private val note: Note,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Bounds are kept in root coordinates, the same space the drag follower reads back.
        bounds.record(note.id, coordinates.boundsInRoot())
    }
}
