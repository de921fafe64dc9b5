/*
 * Stores the single automatic-sync switch in a private preferences file and reads it back with a
 * default of true.
 */
package com.bravefen.inkwell

import android.content.Context

/** The user's sync preferences, kept in shared preferences. */
class SyncSettings(context: Context) {

    /**
     * The application context is used so that the object holds no reference to an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Whether to sync unprompted. On by default. */
    var automatic: Boolean
        get() = prefs.getBoolean(KEY_AUTOMATIC, true)
        set(value) {
            // The apply call writes in the background.
            prefs.edit().putBoolean(KEY_AUTOMATIC, value).apply()
        }

    private companion object {
        const val FILE = "inkwell-sync"
        const val KEY_AUTOMATIC = "automatic"
    }
}
