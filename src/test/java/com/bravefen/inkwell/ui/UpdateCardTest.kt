/*
 * Tests the update card on the sync screen and the board's update banner against a stub server
 * that can offer an APK, named by "--apk" as the file, "2.0" and "2". The flows are a manual check
 * with nothing newer, a download and install through PackageInstaller after the unknown-sources
 * permission, a background check that downloads only on Wi-Fi, and a background check held to one
 * run in six hours. Waiting happens on the main looper through until, as in the other screen
 * tests.
 */
package com.bravefen.inkwell.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import com.bravefen.inkwell.AppUpdate
import com.bravefen.inkwell.R
import com.bravefen.inkwell.UpdateOutcome
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

class UpdateCardTest : SyncKit() {
    /**
     * mb shl 20 is mb × 1,048,576 bytes, so apk(3) writes 3,145,728 bytes whose values repeat
     * every 256.
     */
    private fun apk(mb: Int) = tmp.newFile("update.apk").apply { writeBytes(ByteArray(mb shl 20) { it.toByte() }) }

    @Test
    fun checkShowsTheInstalledVersionAndNothingNewer() {
        showSync(linked(server(*USERS).url, ALICE))
        // The installed version shown is 1.
        text(s(R.string.update_installed_version, 1L)).assertExists()
        tap(s(R.string.update_check))
        until { !updates.state.checking && updates.state.upToDate }
        text(s(R.string.update_current)).assertExists()
    }

    @Test
    fun anOfferIsDownloadedAndInstalledThroughPackageInstaller() {
        val apk = apk(3)
        val pm = shadowOf(ctx.packageManager)
        // With installs from this app not yet allowed, the card offers the permission action
        // before installing.
        pm.setCanRequestPackageInstalls(false)
        showSync(linked(server(*USERS, "--apk", "${apk.path}:2.0:2").url, ALICE))
        tap(s(R.string.update_check))
        until { updates.state.available != null }
        // The offer shows version "2.0" and a size of 3 for the 3 MiB file.
        text(s(R.string.update_available, "2.0", 3L)).assertExists()
        // Unknown sources not allowed yet: the card offers the system setting.
        tap(s(R.string.update_permission_action))
        val settings = shadowOf(ctx as Application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:${ctx.packageName}", settings.dataString)

        pm.setCanRequestPackageInstalls(true)
        val installer = ctx.packageManager.packageInstaller
        tap(s(R.string.update_install))
        until { installer.allSessions.isNotEmpty() }
        // The downloaded file matches the served APK byte for byte.
        assertArrayEquals(apk.readBytes(), AppUpdate.downloadTarget(ctx).readBytes())
        assertTrue(updates.state.working)
        // Robolectric's installer answers the committed session's status receiver without status
        // extras, which UpdateReceiver reports as a failed install: shown on the card, then dismissed.
        val session = installer.allSessions.single().sessionId
        // The call is retried until it no longer throws.
        until { runCatching { shadowOf(installer).setSessionSucceeds(session) }.isSuccess }
        until { !updates.state.working }
        // latest is empty while the failure text is on the card.
        assertNull(UpdateOutcome.latest)
        text("The update did not install.").assertExists()
        tap(s(R.string.error_dismiss))
        ui.onAllNodesWithText("The update did not install.").assertCountEquals(0)
    }

    @Test
    fun theBackgroundCheckDownloadsOnWifiOnlyAndTheBannerComesBack() {
        val core = linked(server(*USERS, "--apk", "${apk(1).path}:2.0:2").url, ALICE)
        updates = UpdateViewModel(core = core, context = ctx)
        // No Wi-Fi yet: the first background check finds the offer but does not download it.
        updates.checkInBackground()
        until { updates.state.available != null && !updates.state.busy }
        assertFalse(updates.state.ready)
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        // The active network is marked as Wi-Fi, so the next background check downloads the update
        // and it becomes ready.
        shadowOf(cm).setNetworkCapabilities(
            cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) },
        )
        updates.checkInBackground()
        until { updates.state.ready }
        // The board's banner, as App feeds it: "Later" puts it off until the next start.
        ui.setContent {
            // The banner is composed only while the state is nagging.
            updates.state.available.takeIf { updates.state.nagging }?.let {
                UpdateBanner(it.version, updates.state.busy, updates::downloadAndInstall, updates::dismissNag)
            }
        }
        text(s(R.string.update_banner_ready, "2.0")).assertExists()
        // "Later" removes the banner.
        tap(s(R.string.update_later))
        ui.onAllNodesWithText(s(R.string.update_banner_ready, "2.0")).assertCountEquals(0)
        // A new background check sets nagging again.
        updates.checkInBackground() // the next start brings it back
        assertTrue(updates.state.nagging)
    }

    @Test
    fun theBackgroundCheckRunsAtMostOnceInSixHours() {
        val srv = server(*USERS)
        updates = UpdateViewModel(core = linked(srv.url, ALICE), context = ctx)
        // With the server closed, the first background check fails and sets an error.
        srv.close() // offline: the first check fails and shows its error
        updates.checkInBackground()
        until { !updates.state.checking && updates.state.error != null }
        updates.dismissError()
        // A second call within six hours starts nothing: after the looper idles, no check is
        // running and no new error appears.
        updates.checkInBackground() // coming to the front again within six hours
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(updates.state.checking)
        assertNull(updates.state.error)
    }
}
