package com.bravefen.inkwell.ui

/**
 * Snooze lengths are in minutes, as SnoozeReminder expects.
 */
internal const val SNOOZE_HOUR = 60L

/**
 * 60 × 24 = 1440 minutes.
 */
const val SNOOZE_DAY = 60L * 24L
