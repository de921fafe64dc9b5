/*
 * Does one background sync when WorkManager runs it. The worker stops with success when automatic
 * sync is off, when no core is available or when no remote is linked. After a sync it refreshes
 * the reminders. Any exception returns retry, so WorkManager applies the backoff.
 */
package com.bravefen.inkwell

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * The background half of sync.
 *
 * Runs only when automatic sync is on and a remote is linked; the sync itself
 * is done by the core. Afterwards the reminders are refreshed.
 */
class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val core = (applicationContext as? InkwellApplication)?.core
        val settings = SyncSettings(applicationContext)
        // Returning success here means WorkManager will not retry a sync that was skipped.
        if (!settings.automatic || core == null) return Result.success()

        return try {
            // Nothing to do until a remote is linked.
            if (!core.syncStatus().linked) return Result.success()

            val outcome = core.syncNow()
            Log.i(TAG, "background sync at ${outcome.status.lastSyncAt}")
            // Bring the alarms in line with whatever the sync brought with it.
            Reminders.refresh(applicationContext, core)
            Result.success()
        } catch (e: Exception) {
            // Every failure is retried with the scheduled backoff.
            Log.w(TAG, "background sync failed, will retry", e)
            // The retry delay follows the backoff criteria set in SyncSchedule.
            Result.retry()
        }
    }

    private companion object {
        const val TAG = "InkwellWorker"
    }
}
