/*
 * Schedules SyncWorker through WorkManager as a periodic job and as a one-off push. Each job is
 * registered under a fixed unique name, so calling again updates or replaces the existing job
 * instead of adding another. Both jobs get the same network and backoff settings through online.
 * The disable method cancels both names.
 */
package com.bravefen.inkwell

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest

import java.util.concurrent.TimeUnit

/**
 * Registers the periodic background sync and the one-off push.
 *
 * Both are unique work, so repeated calls replace rather than stack, and both
 * wait for a network connection and back off exponentially on failure.
 */
object SyncSchedule {

    private const val PERIODIC = "inkwell-periodic-sync"
    private const val PUSH = "inkwell-push-pending"
    /**
     * Fifteen minutes is the shortest period that WorkManager allows for periodic work.
     */
    private const val PERIOD_MINUTES = 15L
    /**
     * This is the first retry delay, and it doubles under the exponential policy.
     */
    private const val BACKOFF_SECONDS = 30L

    fun enable(context: Context) {
        val request = online(
            PeriodicWorkRequestBuilder<SyncWorker>(PERIOD_MINUTES, TimeUnit.MINUTES),
        ).build()
        // With UPDATE, an existing periodic job keeps running with the new request instead of
        // being cancelled.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC,
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }

    /** Cancels the pending push too. */
    fun disable(context: Context) {
        val manager = WorkManager.getInstance(context)
        manager.cancelUniqueWork(PERIODIC)
        manager.cancelUniqueWork(PUSH)
    }

    /** A one-off sync as soon as the network allows, replacing any that is pending. */
    fun pushSoon(context: Context) {
        val request = online(OneTimeWorkRequestBuilder<SyncWorker>()).build()
        // With REPLACE, a pending push is cancelled and this one takes its place.
        WorkManager.getInstance(context).enqueueUniqueWork(
            PUSH,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    /**
     * The self-typed builder parameter lets each caller keep its concrete builder, so build()
     * returns the matching request type.
     */
    private fun <B : WorkRequest.Builder<B, *>> online(builder: B): B = builder
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
}
