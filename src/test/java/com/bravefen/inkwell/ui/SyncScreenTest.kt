/*
 * Tests the sync screen and its view model on a device core against stub servers: checking an
 * address, linking by password or by token, syncing both ways, a rejected change, and
 * disconnecting while the revoke fails. probe() types into text field 0 and waits until probing
 * stops with either a verdict or an error, so a failing address also ends the wait. Later fields
 * are reached by index: 1 is the email (or the token in token mode), 2 the password and 3 the
 * device name.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.bravefen.inkwell.R
import com.bravefen.inkwell.SyncSettings
import com.bravefen.inkwell.core.Compatibility
import com.bravefen.inkwell.core.NoteEdit
import com.bravefen.inkwell.core.RevokeOutcome
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncScreenTest : SyncKit() {

    private fun probe(url: String) {
        type(0, url)
        tap(s(R.string.sync_check))
        until { !sync.state.probing && (sync.state.probe != null || sync.state.probeError != null) }
    }

    @Test
    fun checkAnAddressShowsTheVerdict() {
        val ok = server()
        // A server started without sharing must be reported as degraded and name "sharing".
        val degraded = server("--without", "sharing")
        // A minimum client version of 2 makes this build incompatible.
        val old = server("--min-client-version", "2")
        showSync(device())
        text("1.0").assertExists() // the build line
        probe(ok.url)
        text(s(R.string.sync_compat_ok)).assertExists()
        // The verdict for the first server also carries the insecure-connection notice.
        text(s(R.string.sync_insecure_title)).assertExists()
        ui.onNodeWithText(s(R.string.sync_connect)).assertExists()
        probe(degraded.url)
        text(s(R.string.sync_compat_degraded, "sharing")).assertExists()
        probe(old.url)
        assertTrue(sync.state.probe!!.compatibility is Compatibility.Incompatible)
        // An incompatible server offers no Connect button.
        ui.onAllNodesWithText(s(R.string.sync_connect)).assertCountEquals(0)
        // Nothing answers on port 1 here, so the check ends in the probe-failed message.
        probe("http://127.0.0.1:1")
        text(s(R.string.sync_probe_failed)).assertExists()
    }

    @Test
    fun linkWithPasswordRunsTheFirstSyncThenSyncNowReceives() {
        val srv = server(*USERS)
        val phone = device()
        // A note made before linking is sent by the first sync, which the "sent 1" summary
        // confirms.
        note(phone, "written before linking")
        showSync(phone)
        probe(srv.url)
        type(1, ALICE)
        type(2, "pw")
        type(3, "Test phone")
        tap(s(R.string.sync_connect))
        // Linking runs the first sync, so the wait covers both the link and its outcome.
        until { sync.state.linked && sync.state.lastOutcome != null && !sync.state.syncing }
        text(s(R.string.sync_linked_as, ALICE)).assertExists()
        text(s(R.string.sync_summary_sent, 1)).assertExists()
        assertFalse(sync.state.pending)

        // A second device linked as Alice pushes a note, and the phone's "sync now" must pull it.
        val laptop = linked(srv.url, ALICE)
        note(laptop, "laptop note")
        runBlocking { laptop.syncNow() }
        tap(s(R.string.sync_now))
        // notesApplied is unsigned, hence the 1u.
        until { !sync.state.syncing && sync.state.lastOutcome!!.pull.notesApplied >= 1u }
        text(s(R.string.sync_summary_received, 1)).assertExists()
        // storeChanged ends at 1 after the link and the sync now.
        assertEquals(1, storeChanged)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndLeavesTheDeviceUnlinked() {
        val srv = server(*USERS)
        val phone = device()
        showSync(phone)
        probe(srv.url)
        type(1, ALICE)
        type(2, "not-the-password")
        type(3, "Test phone")
        tap(s(R.string.sync_connect))
        until { !sync.state.linking && sync.state.linkError != null }
        // The server's own error text is shown as it stands.
        text("Wrong email or password").assertExists()
        assertFalse(sync.state.linked)
        // Both the view model and the core report the device as unlinked.
        assertFalse(phone.syncStatus().linked)
    }

    @Test
    fun linkWithTokenAndKeepTheAutomaticSwitch() {
        // The token flag maps "api-token-1" to Alice, which is why linkedAs is her email.
        val srv = server(*USERS, "--token", "$ALICE:api-token-1")
        showSync(device())
        probe(srv.url)
        tap(s(R.string.sync_mode_token))
        type(1, "api-token-1")
        tap(s(R.string.sync_connect))
        until { sync.state.linked && sync.state.lastOutcome != null && !sync.state.syncing }
        assertEquals(ALICE, sync.state.linkedAs)
        // The one switch on screen is scrolled into view and turned off; the setting is saved to
        // SyncSettings.
        ui.onNode(isToggleable()).performScrollTo().performClick()
        ui.onNode(isToggleable()).assertIsOff()
        assertFalse(SyncSettings(ctx).automatic)
    }

    @Test
    fun aRejectedChangeIsWarned() {
        val srv = server(*USERS)
        val bob = linked(srv.url, BOB)
        val shared = sharedIn(srv.url, bob, "view")
        // Bob edits a note he may only view, so the server rejects the change on the next sync.
        bob.updateNote(shared.id, listOf(NoteEdit.Body("bob was here")))
        showSync(bob)
        tap(s(R.string.sync_now))
        until { !sync.state.syncing && sync.state.lastOutcome != null }
        text(s(R.string.sync_rejected_title)).assertExists()
        text("You can only view this note").assertExists()
    }

    @Test
    fun disconnectAsksFirstAndAFailedRevokeIsNoticed() {
        val srv = server(*USERS)
        showSync(linked(srv.url, ALICE))
        tap(s(R.string.sync_disconnect))
        tap(s(R.string.cancel))
        // Cancelling leaves the device linked.
        assertTrue(sync.state.linked)
        srv.close() // offline: the server cannot revoke the device token
        tap(s(R.string.sync_disconnect))
        ui.onAllNodesWithText(s(R.string.sync_disconnect))[1].performClick() // the dialog's confirm
        until { !sync.state.syncing && !sync.state.linked }
        // The device ends unlinked even though the revoke failed, and the failure is kept for the
        // notice.
        assertTrue(sync.state.lastRevoke is RevokeOutcome.Failed)
        text(s(R.string.sync_revoke_title)).assertExists()
        tap(s(R.string.error_dismiss))
        ui.onAllNodesWithText(s(R.string.sync_revoke_title)).assertCountEquals(0)
    }
}
