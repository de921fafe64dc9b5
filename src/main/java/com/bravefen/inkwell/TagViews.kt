package com.bravefen.inkwell

import android.content.Context

/**
 * Which tags have been opened and when, kept in SharedPreferences.
 */
class TagViews(context: Context) {

    /**
     * The application context is kept, so this object never holds on to an Activity passed in.
     */
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Tag id -> epoch millis, for every tag that has ever been opened. */
    fun all(): Map<String, Long> =
        prefs.all.mapNotNull { (id, at) -> (at as? Long)?.let { id to it } }.toMap()

    /**
     * Note that a tag was opened now, and hand back the map that now holds,
     * with this tag's time included.
     */
    fun record(tagId: String): Map<String, Long> {
        val now = System.currentTimeMillis()
        prefs.edit().putLong(tagId, now).apply()
        // The pair is added explicitly so this tag's time is in the result whether or not the read
        // above already shows it.
        return all() + (tagId to now)
    }

    private companion object {
        const val FILE = "inkwell-tag-views"
    }
}
