/*
 * Tests the board and editor through BoardKit, which builds a real core, AttachmentFiles and
 * BoardViewModel and hosts the screens. Each test makes its notes in the core first; show() then
 * starts the view model and waits for its first load. Taps, long-presses and menu picks go through
 * the kit's helpers. until polls board.state or the stored notes, because the view model applies
 * changes off the main thread. The pinned-drag test skips the UI and calls moved on hand-made card
 * bounds.
 */
package com.bravefen.inkwell.ui

import android.app.NotificationManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.Lifecycle
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.NoteEdit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

class BoardScreenTest : BoardKit() {

    @Test
    fun drawerSwitchesPagesAndOffersRecentTags() {
        // One note per page: plain, archived, trashed, with a reminder, and tagged.
        note("plain note")
        note("old stuff", NoteEdit.Archived(true))
        core.trashNote(note("binned").id)
        note("call mum", NoteEdit.RemindAt("2030-01-02T09:00:00.000Z"))
        note("plan #work")
        show()
        val pages = listOf(
            R.string.nav_archive to "old stuff", R.string.nav_trash to "binned",
            R.string.nav_reminders to "call mum", R.string.nav_notes to "plain note",
        )
        for ((page, shown) in pages) {
            tapIcon(s(R.string.nav_open))
            tap(s(page))
            // Waits for the page's own note, because the previous page's list can still be shown
            // while the new one loads.
            until { !board.state.loading && board.state.notes.map { it.body }.contains(shown) }
            text(shown).assertIsDisplayed()
        }
        // The loop ends on the Notes page, which lists the reminder and tagged notes but not the
        // archived or trashed ones. The list is sorted because its order is not under test.
        assertEquals(listOf("call mum", "plain note", "plan #work"), board.state.notes.map { it.body }.sorted())
        // The tag made a label; its page lists the tagged note only.
        tapIcon(s(R.string.nav_open))
        // The drawer offers "work" because the #work tag in the body made a label.
        tap("work")
        until { board.state.destination is Destination.WithLabel && !board.state.loading }
        assertEquals(listOf("plan #work"), board.state.notes.map { it.body })
    }

    @Test
    fun theRemindersPageWarnsWhenNotificationsAreBlockedOrAlarmsInexact() {
        val notifications = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        show()
        tapIcon(s(R.string.nav_open))
        tap(s(R.string.nav_reminders))
        until { board.state.destination == Destination.Reminders }
        text(s(R.string.reminder_notifications_blocked_title)).assertExists()
        // Allowed in settings meanwhile, exact alarms denied: coming back shows the inexact notice.
        notifications.setNotificationsEnabled(true)
        // Exact alarms are switched off on the shadow, so the reminders page must fall back to the
        // inexact notice.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // Stopping and resuming makes the page check both settings again.
        ui.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ui.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        until { ui.onAllNodesWithText(s(R.string.reminder_inexact_title)).fetchSemanticsNodes().isNotEmpty() }
        // With notifications allowed again, the blocked notice must be gone.
        ui.onAllNodesWithText(s(R.string.reminder_notifications_blocked_title)).assertCountEquals(0)
    }

    @Test
    fun searchAsYouTypeAndFilters() {
        note("milk and eggs")
        val trip = note("holiday plan")
        val file = tmp.newFile("ticket.txt").apply { writeText("seat 12") }
        // Only the trip note gets an attachment, so the has-attachment filter must leave exactly
        // it.
        core.addAttachment(trip.id, file.name, "text/plain", file.readBytes())
        show()
        ui.onNode(hasSetTextAction()).performTextInput("milk")
        // Advances the main looper 200 ms so the search debounce fires before polling.
        until(200) { board.state.notes.size == 1 }
        assertEquals("milk and eggs", board.state.notes.single().body)
        tapIcon(s(R.string.search_clear))
        until { board.state.notes.size == 2 }

        tap(s(R.string.filters))
        tap(s(R.string.filters_has_attachment))
        until { board.state.notes.size == 1 }
        assertEquals(trip.id, board.state.notes.single().id)
        assertTrue(board.state.filters.hasAttachment)
        // The clear text may appear on more than one node; the first one is tapped.
        ui.onAllNodesWithText(s(R.string.filters_clear))[0].performClick()
        until { board.state.notes.size == 2 }
        // Cleared filters equal the defaults.
        assertEquals(BoardFilters(), board.state.filters)
    }

    @Test
    fun newNoteAndOpenNote() {
        note("existing words")
        show()
        tapIcon(s(R.string.compose_open))
        until { board.state.editing != null }
        ui.onNode(hasSetTextAction()).performTextInput("fresh")
        // Advancing the compose clock 1.5 s lets the editor's idle timer save; the note gets a
        // non-empty id once the core has created it.
        ui.mainClock.advanceTimeBy(1_500)
        until { board.state.editing?.id?.isNotEmpty() == true }
        val id = board.state.editing!!.id
        assertEquals("fresh", stored(id)!!.body)
        // Back saves what the idle timer has not yet.
        ui.onNode(hasSetTextAction()).performTextInput(" idea")
        text("fresh idea").assertExists()
        // Back press leaves the editor and must save the " idea" typed after the timer's save.
        ui.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        until { board.state.editing == null && stored(id)!!.body == "fresh idea" }

        tap("existing words")
        until { board.state.editing?.body == "existing words" }
        // runCatching keeps polling while assertIsDisplayed still throws.
        until { runCatching { text("existing words").assertIsDisplayed() }.isSuccess }
    }

    @Test
    fun cardMenuPinsArchivesTrashesWithUndoRestoresAndDeletes() {
        val a = note("alpha")
        val b = note("bravo")
        show()
        card("alpha", R.string.editor_pin)
        until { stored(a.id)!!.pinned }
        card("alpha", R.string.editor_archive)
        // An archived note drops off the Notes page as well as being flagged in the core.
        until { stored(a.id)!!.archived && board.state.notes.none { it.id == a.id } }

        card("bravo", R.string.editor_trash)
        until { stored(b.id)!!.trashed }
        tap(s(R.string.board_undo))
        // The undo's own reload must land before the page changes, or it would show the old page.
        until { !stored(b.id)!!.trashed && !board.state.saving }

        // Trashed again in the core so the Trash page has something to restore.
        core.trashNote(b.id)
        board.open(Destination.Trash)
        until { !board.state.loading && board.state.notes.any { it.id == b.id } }
        card("bravo", R.string.editor_restore)
        until { !stored(b.id)!!.trashed && !board.state.saving }
        core.trashNote(b.id)
        // Refreshing reloads the trash list so it includes the note trashed again in the core.
        board.refresh()
        until { !board.state.loading && board.state.notes.any { it.id == b.id } }
        card("bravo", R.string.editor_delete_forever)
        tap(s(R.string.editor_delete_forever_confirm))
        // stored returns null once getNote fails, meaning the note is gone for good.
        until { stored(b.id) == null }
    }

    @Test
    fun tickingACardLineChecksItInTheCore() {
        val list = note("Shop\n- [ ] milk\n- [ ] bread")
        show()
        // The second ☐ belongs to the bread line, which must be checked in the stored body.
        ui.onAllNodesWithText("☐")[1].performClick()
        until { stored(list.id)!!.body == "Shop\n- [ ] milk\n- [x] bread" }
    }

    @Test
    fun draggingACardOntoAnotherReordersTheBoard() {
        listOf("one", "two", "three").forEach { note(it) }
        show()
        val shown = board.state.notes.map { it.id }
        val from = text("three").fetchSemanticsNode().boundsInRoot.center
        val to = text("one").fetchSemanticsNode().boundsInRoot.center
        // Held still past the long-press delay, then carried onto the third card.
        ui.onRoot().performTouchInput { down(from) }
        // Holding for 1000 ms past the long-press delay turns the press into a drag.
        ui.mainClock.advanceTimeBy(1_000)
        // A short 40 px move starts the drag before jumping onto the target card.
        ui.onAllNodes(isRoot())[0].performTouchInput { moveTo(from + Offset(0f, 40f)); moveTo(to); up() }
        // The expected order puts the first card shown last and moves the other two up one place.
        until { core.listNotes(query("notes")).map { it.id } == listOf(shown[1], shown[2], shown[0]) }
    }

    @Test
    fun aCardOverAnotherPinnedStateDoesNotMove() {
        val plain = note("plain")
        val pinned = note("pinned", NoteEdit.Pinned(true))
        val order = listOf(pinned.id, plain.id)
        // Pinned card spans y 0–90, plain card 100–190.
        val bounds = cardsAt(order)
        // Carried to height 50 the plain card sits over the pinned one, yet moved must return the
        // order unchanged.
        assertEquals(order, moved(order, drag(plain.id, 50f), bounds, listOf(plain, pinned)))
    }

    @Test
    fun aFailingCoreCallShowsItsMessageUntilDismissed() {
        val gone = note("soon gone")
        show()
        // Deleted behind the board's back, so the pin from the card menu makes the core call fail.
        core.deleteNoteForever(gone.id)
        card("soon gone", R.string.editor_pin)
        until { board.state.error != null }
        text(board.state.error!!).assertIsDisplayed()
        tap(s(R.string.error_dismiss))
        until { board.state.error == null }
        // The failure must not leave the board stuck in saving.
        assertFalse(board.state.saving)
    }

    /** Cards laid out in one column, 100 px tall each, in [order]. */
    private fun cardsAt(order: List<String>) = CardBounds().apply {
        // Row i spans y from i × 100 to i × 100 + 90, so row 1 is 100–190 and rows have a 10 px
        // gap between them.
        order.forEachIndexed { i, id -> record(id, Rect(0f, i * 100f, 100f, i * 100f + 90f)) }
    }

    /** A card carried from the top to height [y]. */
    private fun drag(id: String, y: Float) = CardDrag(id, Offset(50f, 50f), Offset(50f, y), Offset.Zero)
}
