/*
 * Supplies the body of a DisposableEffect for a note card, which registers nothing on setup.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.bravefen.inkwell.core.Note

internal class CardBoundsEffect(
    private val bounds: CardBounds,
    private val note: Note,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    /**
     * The scope goes unused; the only work happens later, when the returned CardBoundsDisposable
     * forgets the note's bounds.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return CardBoundsDisposable(bounds, note)
    }
}
