/*
 * Passes context and core straight to Reminders.promptToNotifyDue and returns its Boolean.
 */
package com.bravefen.inkwell

import android.content.Context

import com.bravefen.inkwell.core.Inkwell

suspend fun promptDueReminders(context: Context, core: Inkwell): Boolean =
    Reminders.promptToNotifyDue(context, core)
