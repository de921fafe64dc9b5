/*
 * Draws one note cell of a staggered grid and ties it to drag reordering. Each cell records its
 * on-screen bounds into the shared CardBounds. When carriedId matches this note, the card is
 * raised above the others and moved through CardDragFollower reading drag. Otherwise it animates
 * placement normally. Callbacks are wrapped per note, so NoteCard gets handlers that already carry
 * their note.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.zIndex

import com.bravefen.inkwell.core.Note

/**
 * One cell of the board grid: owns a single card's position record, drag-follow
 * layer, and menu/open handlers.
 */
internal class NoteBoardItem(
    private val items: List<Note>,
    private val bounds: CardBounds,
    private val carriedId: State<String?>,
    private val drag: MutableState<CardDrag?>,
    private val onOpenNote: (Note) -> Unit,
    private val onToggleItem: (Note, Int, Boolean) -> Unit,
    private val onNoteAction: (Note, EditorAction) -> Unit,
    private val onConfirmDelete: (Note) -> Unit,
    private val marksArchived: Boolean,
) {
    @Composable
    fun LazyStaggeredGridItemScope.Content(index: Int) {
        val note = items[index]
        val carried = carriedId.value == note.id
        // The carried card is drawn above the others and follows the drag instead of animating.
        val animation = if (carried) {
            // Keyed on bounds and note, so a new follower is built only when either changes, not
            // on every drag frame.
            val follow = remember(bounds, note) { CardDragFollower(drag, bounds, note) }
            Modifier.zIndex(1f).graphicsLayer(follow)
        } else {
            Modifier.animateItem()
        }
        // Runs on every layout pass, keeping the shared bounds current for this note.
        val record = remember(bounds, note) { RecordCardBounds(bounds, note) }
        Box(modifier = Modifier.onGloballyPositioned(record).then(animation), contentAlignment = Alignment.TopStart) {
            // Remembering these lambdas keeps their identity stable across recompositions unless
            // the callback or note changes.
            val open = remember(onOpenNote, note) { { onOpenNote(note) } }
            val toggle = remember(onToggleItem, note) {
                { item: Int, checked: Boolean -> onToggleItem(note, item, checked) }
            }
            val action = remember(onNoteAction, note) { { noteAction: EditorAction -> onNoteAction(note, noteAction) } }
            val del = remember(onConfirmDelete, note) { { onConfirmDelete(note) } }
            NoteCard(note, open, toggle, action, del, carried, marksArchived)
        }
        val discard = remember(bounds, note) { CardBoundsEffect(bounds, note) }
        // Keyed by note id, so the effect restarts when the cell shows another note and is
        // disposed when the cell leaves composition.
        DisposableEffect(note.id, discard)
    }
}
