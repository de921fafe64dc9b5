package com.bravefen.inkwell

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import java.io.File

/**
 * The system side of the in-app updater: what is installed, where the APK is downloaded to, and
 * handing it to Android's [PackageInstaller], which reports back to [UpdateReceiver].
 */
object AppUpdate {

    /** The installed build's version code, which the server compares offers against. */
    fun installedVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** Debuggable builds are installed by developers and never replace themselves. */
    fun selfUpdates(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0

    /** True when the active network is Wi-Fi, so a background download costs no mobile data. */
    fun onWifi(context: Context): Boolean {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** The one file the downloaded APK is written to; a newer download replaces it. */
    fun downloadTarget(context: Context): File =
        File(context.cacheDir, "update").apply { mkdirs() }.resolve("inkwell-update.apk")

    /** Whether the user lets this app install packages ("unknown sources"). */
    fun canInstall(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /** The system screen where the user grants [canInstall] to this app. */
    fun installPermissionSettings(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Streams [apk] into a PackageInstaller session and commits it. Android's verdict arrives later
     * at [UpdateReceiver]. Returns the failure message when the session could not be committed,
     * null otherwise. Blocks; call it off the main thread.
     */
    fun install(context: Context, apk: File): String? {
        val installer = context.packageManager.packageInstaller
        var sessionId = -1
        return try {
            sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
            installer.openSession(sessionId).use { session ->
                session.openWrite("inkwell.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
                // Mutable, so the installer can add its status extras to the broadcast.
                val status = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    Intent(context, UpdateReceiver::class.java).setAction(UpdateReceiver.ACTION_INSTALLED),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(status.intentSender)
            }
            null
        } catch (e: Exception) {
            if (sessionId != -1) runCatching { installer.abandonSession(sessionId) }
            e.message ?: "The update could not be handed to Android."
        }
    }
}

/** The installed build's version name, or null when the package manager has none. */
fun installedVersionName(context: Context): String? =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName
