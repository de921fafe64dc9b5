package com.bravefen.inkwell.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Shared map of card id -> on-screen bounds, filled by each card as it measures. Used for
 * hit-testing — finding the card under the finger during drag and drop.
 */
internal class CardBounds {
    private val bounds = HashMap<String, Rect>()

    /**
     * Re-recording an id replaces its previous bounds, so each card holds one entry.
     */
    fun record(id: String, rect: Rect) {
        bounds[id] = rect
    }

    /**
     * Removing a card must also forget it here, or idAt can still hit its stale bounds.
     */
    fun forget(id: String) {
        bounds.remove(id)
    }

    fun get(id: String): Rect? = bounds[id]

    /** Id of the card whose measured bounds contain [point], optionally excluding one; null if none. */
    fun idAt(point: Offset, except: String? = null): String? =
        bounds.entries.firstOrNull { (key, rect) ->
            key != except && rect.contains(point)
        }?.key
}
