/*
 * The record Reminders keeps between refreshes, in a private preferences file: the keys of the
 * reminders already announced, whether the first run has recorded its backlog (primed), and
 * whether the notification prompt has been shown.
 */
package com.bravefen.inkwell

import android.content.Context

/** What has been announced, kept in shared preferences. */
internal class Announced(context: Context) {

    /**
     * The application context is used so that the object holds no reference to an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** The keys (note id and remind time) recorded so far. */
    fun keys(): Set<String> = prefs.getStringSet(KEY_ANNOUNCED, null).orEmpty()

    /** True once a refresh has written the record. */
    val primed: Boolean
        get() = prefs.getBoolean(KEY_PRIMED, false)

    /** Replace the record; from now on due reminders are announced. */
    fun write(keys: Set<String>) {
        prefs.edit().putStringSet(KEY_ANNOUNCED, keys.toSet()).putBoolean(KEY_PRIMED, true).apply()
    }

    /** Whether the notification prompt has been shown. */
    val askedToNotify: Boolean
        get() = prefs.getBoolean(KEY_ASKED, false)

    fun markAsked() {
        prefs.edit().putBoolean(KEY_ASKED, true).apply()
    }

    private companion object {
        const val FILE = "inkwell-reminders"
        const val KEY_ANNOUNCED = "announced"
        const val KEY_PRIMED = "primed"
        const val KEY_ASKED = "asked_to_notify"
    }
}
