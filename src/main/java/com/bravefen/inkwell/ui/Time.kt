package com.bravefen.inkwell.ui

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The literal 'Z' is only correct because the zone is fixed to UTC. withZone also lets this
 * formatter format a bare Instant.
 */
private val RFC3339_UTC: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"))

/** Format a local wall-clock time as an RFC 3339 UTC string at millisecond precision. */
fun LocalDateTime.rfc3339(): String {
    // The wall-clock time is read in the device zone. A time inside a daylight-saving gap is moved
    // later by the gap's length.
    val instant = atZone(ZoneId.systemDefault()).toInstant()
    return RFC3339_UTC.format(instant)
}

/** Parse an RFC 3339 instant and convert it to the device's default zone, or null. */
fun localTime(raw: String): LocalDateTime? = runCatching {
    // Input without an offset fails to parse and gives null.
    OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
}.getOrNull()

/** Render an RFC 3339 instant for display, in the device's default zone. */
fun formatInstant(raw: String): String {
    // Unparseable input is shown unchanged instead of being dropped.
    val time = localTime(raw) ?: return raw
    return time.format(
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT),
    )
}

/** Reminder label: the formatted time, followed by the recurrence when one is set. */
fun reminderLabel(raw: String, recurrence: String?): String = buildString {
    append("⏰ ").append(formatInstant(raw))
    if (!recurrence.isNullOrBlank()) append(" · ↻ ").append(recurrence)
}

/** Epoch millis of an RFC 3339 instant, or null. */
fun epochMillis(raw: String): Long? = runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }.getOrNull()

/** True when the instant is set and already in the past. */
fun isPast(raw: String): Boolean = epochMillis(raw)?.let { it < System.currentTimeMillis() } ?: false

/** True when a timestamp (RFC 3339) is missing or older than [minutes] — i.e. stale data. */
fun olderThan(raw: String?, minutes: Long): Boolean {
    // A missing or unparseable timestamp counts as stale. For example, minutes = 5 means older
    // than 300,000 ms ago.
    val t = raw?.let { epochMillis(it) } ?: return true
    return t < System.currentTimeMillis() - minutes * 60_000
}
