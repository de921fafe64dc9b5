/*
 * Tests the share sheet against real cores and the stub server: a device with no linked server,
 * sharing with a member and with a group, changing a permission, removing a share, and the line
 * shown on a note shared in. showShare builds the view model and composes the sheet only while a
 * note is open, then opens it and waits for loading to end. permissions() turns each share into
 * one "name:permission" string so every step compares a single list.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Inkwell
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ShareSheetTest : SyncKit() {
    lateinit var share: ShareViewModel

    /** The share sheet wired as `App` wires it, opened on [noteId] from the editor. */
    private fun showShare(core: Inkwell, noteId: String) {
        share = ShareViewModel(core = core, onStoreChanged = { storeChanged++ })
        ui.setContent {
            // The sheet is composed only while the state names a note, as in App.
            if (share.state.noteId != null) {
                ShareSheet(state = share.state, onShare = share::share, onUnshare = share::unshare, onDismiss = share::close)
            }
        }
        share.open(noteId)
        until { !share.state.loading }
    }

    /**
     * A share has either a member or a group, so the display name falls back to the group's name,
     * giving strings like "Bob:view".
     */
    private fun permissions() = share.state.shares.map { (it.member?.displayName ?: it.group?.name) + ":" + it.permission }

    @Test
    fun sharingNeedsALinkedServer() {
        val core = device()
        showShare(core, note(core, "private").id)
        text(s(R.string.share_needs_server)).assertExists()
    }

    @Test
    fun shareWithAMemberOrAGroupChangeThePermissionAndRemove() {
        // The group "Team" holds both users.
        val srv = server(*USERS, "--group", "Team:$ALICE,$BOB")
        val alice = linked(srv.url, ALICE)
        val mine = note(alice, "shopping list")
        // The note is synced before the sheet opens.
        runBlocking { alice.syncNow() }
        showShare(alice, mine.id)
        text(BOB).assertExists()
        tap("Bob")
        tap(s(R.string.share_action))
        until { permissions() == listOf("Bob:view") }
        // Only Bob's share exists at this point, so the first "can edit" control is his.
        ui.onAllNodesWithText(s(R.string.share_can_edit))[0].performClick()
        until { permissions() == listOf("Bob:edit") }
        tap("Team")
        tap(s(R.string.share_action))
        until { permissions().sorted() == listOf("Bob:edit", "Team:view") }
        ui.onAllNodesWithContentDescription(s(R.string.share_remove))[0].performClick()
        until { share.state.shares.size == 1 && !share.state.busy }
        // The count 4 matches the four changes made: share with Bob, change his permission, share
        // with Team, remove one share.
        assertEquals(4, storeChanged)
    }

    @Test
    fun aNoteSharedInShowsItsOwnerAndIsReadOnly() {
        val srv = server(*USERS)
        val bob = linked(srv.url, BOB)
        val shared = sharedIn(srv.url, bob, "view")
        // A note shared in at "view" is read-only on Bob's device.
        assertTrue(shared.readOnlyHere)
        ui.setContent { SharedByLine(shared) }
        text(s(R.string.share_by_view_only, "Alice")).assertExists()
    }
}
