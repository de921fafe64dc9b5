package com.bravefen.inkwell

import android.content.Context

import com.bravefen.inkwell.core.Inkwell

/**
 * Re-arm the reminder alarms from the database.
 */
suspend fun refreshReminderAlarms(context: Context, core: Inkwell) =
    Reminders.refresh(context, core)
