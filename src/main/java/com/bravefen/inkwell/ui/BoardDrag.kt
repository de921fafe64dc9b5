package com.bravefen.inkwell.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput

import com.bravefen.inkwell.core.Note

/**
 * Carries a card to a new place by pressing on it and dragging. The card only moves once the
 * finger has been held still for the long-press delay and then moves past the touch slop; a
 * press that moves or lifts earlier is left alone.
 */
internal fun Modifier.dragToReorder(
    enabled: Boolean,
    bounds: CardBounds,
    toRoot: (Offset) -> Offset,
    carrier: CardCarrier,
): Modifier = if (!enabled) this
else pointerInput(bounds) {
    awaitEachGesture {
        carry(bounds, toRoot, carrier)
    }
}

/** One gesture: press on a card, hold, move, then follow the pointer until it lifts. */
internal suspend fun AwaitPointerEventScope.carry(
    bounds: CardBounds,
    toRoot: (Offset) -> Offset,
    carrier: CardCarrier,
) {
    // The Initial pass with requireUnconsumed = false sees the press before the card's children
    // do, even if they consume it.
    val press = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    val grabbedAt = toRoot(press.position)
    // A press outside every card ends this gesture without consuming anything.
    val pressedOn = bounds.idAt(grabbedAt) ?: return
    if (!holdsStill(press)) return
    if (!movesAfterHold(press)) return
    carrier.onStart(pressedOn, toRoot(press.position))
    // The finally block also runs if the gesture is cancelled, so every started carry reaches
    // onEnd.
    try {
        followUntilUp(press.id) { carrier.onMove(toRoot(it)) }
    } finally {
        carrier.onEnd()
    }
}

/** `true` if the press stays down and within the touch slop for the whole long-press timeout. */
private suspend fun AwaitPointerEventScope.holdsStill(press: PointerInputChange): Boolean =
    withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        // An early return yields Unit, not null, so only the timeout running out counts as a hold.
        while (true) {
            val change = awaitPointerEvent(PointerEventPass.Initial).changes
                .firstOrNull { it.id == press.id } ?: return@withTimeoutOrNull
            if (!change.pressed || change.movedPast(press, viewConfiguration.touchSlop)) {
                return@withTimeoutOrNull
            }
        }
    } == null

/**
 * `true` once the finger, still pressed, moves past the touch slop after the hold; `false` if it
 * lifts or disappears first.
 */
private suspend fun AwaitPointerEventScope.movesAfterHold(press: PointerInputChange): Boolean {
    while (true) {
        val change = awaitPointerEvent(PointerEventPass.Initial).changes
            .firstOrNull { it.id == press.id } ?: return false
        if (!change.pressed) return false
        if (change.movedPast(press, viewConfiguration.touchSlop)) {
            // Consuming in the Initial pass marks the move as taken before children see it.
            change.consume()
            return true
        }
    }
}

/** Every move from [pointer], until it lifts or is taken away. */
private suspend fun AwaitPointerEventScope.followUntilUp(pointer: PointerId, onMove: (Offset) -> Unit) {
    while (true) {
        val change = awaitPointerEvent(PointerEventPass.Initial).changes
            .firstOrNull { it.id == pointer }
        val up = change == null || !change.pressed
        // The lift is consumed too, so children see it as already taken.
        change?.consume()
        if (up || change == null) return
        onMove(change.position)
    }
}

private fun PointerInputChange.movedPast(down: PointerInputChange, slop: Float): Boolean =
    (position - down.position).getDistance() > slop

/**
 * The order after [drag]'s card is dropped over another card with the same pinned state; a card
 * dropped anywhere else leaves [order] unchanged.
 */
internal fun moved(order: List<String>?, drag: CardDrag, bounds: CardBounds, notes: List<Note>): List<String>? {
    val over = bounds.idAt(drag.at, drag.id)
    val pinnedOf = notes.associate { it.id to it.pinned }
    val start = order?.indexOf(drag.id) ?: -1
    // A target with a different pinned state, or one missing from order, gives -1 and leaves order
    // as it was.
    val target = over.takeIf { pinnedOf[it] == pinnedOf[drag.id] }?.let { order?.indexOf(it) } ?: -1
    if (order == null || start < 0 || target < 0) return order
    // removeAt runs first, so target indexes the shortened list: dragging a (0) onto c (2) in [a,
    // b, c, d] gives [b, c, a, d].
    return order.toMutableList().apply { add(target, removeAt(start)) }
}
