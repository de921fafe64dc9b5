/*
 * Removes a note's recorded card bounds from CardBounds when the effect that holds this result is
 * disposed.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.DisposableEffectResult

import com.bravefen.inkwell.core.Note

internal class CardBoundsDisposable(
    private val bounds: CardBounds,
    private val note: Note,
) : DisposableEffectResult {
    override fun dispose() {
        bounds.forget(note.id)
    }
}
