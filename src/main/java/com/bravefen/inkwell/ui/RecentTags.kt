package com.bravefen.inkwell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.bravefen.inkwell.TagViews
import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.Note

/**
 * Default number of most-recent tags picked out by [recentTags].
 */
const val RECENT_TAG_COUNT = 5

/**
 * The tags recency picks out: when [tags] has more than [count] of them, the
 * `count` most-recently-used; otherwise every tag is returned untouched.
 *
 * The chosen recents are then sorted alphabetically (case-insensitive),
 * while the cutoff itself still comes from recency. Pure and generic (a label
 * pairs with its recency / name with lambdas). Ties in recency are broken by
 * name, case-insensitively.
 */
fun <T> recentTags(
    tags: List<T>,
    latest: (T) -> Long,
    name: (T) -> String,
    count: Int = RECENT_TAG_COUNT,
): List<T> {
    // At or below the cutoff the input list comes back as is, in its original order, not sorted by
    // name.
    if (tags.size <= count) return tags
    // Pick the N most-recent... (newest first; equal timestamps are ordered
    // by name, case-insensitively).
    val chosen = tags
        .sortedWith(compareByDescending(latest).thenBy(String.CASE_INSENSITIVE_ORDER, name))
        .take(count)
    // ...then display those alphabetically rather than by recency.
    return chosen.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, name))
}

/**
 * Reduce the label list to each tag's **most recent activity** time in epoch
 * millis, combining these signals:
 *
 *  - the label's own `lastUsed`,
 *  - the `updatedAt` of notes carrying the label, and
 *  - labels opened (from [views]).
 *
 * Each tag gets the latest of these. Every label in [labels] gets an entry;
 * one with no recorded activity maps to 0. Both timestamps parse via
 * [epochMillis].
 */
fun tagRecency(
    labels: List<Label>,
    notes: List<Note>,
    views: Map<String, Long>,
): Map<String, Long> {
    // Keeps the order of labels. A duplicate id keeps the later label's values.
    val last = LinkedHashMap<String, Long>(labels.size)
    for (label in labels) {
        val applied = millis(label.lastUsed)
        val viewed = views[label.id] ?: 0L
        last[label.id] = maxOf(applied, viewed)
    }
    notes.forEach { note ->
        val updated = millis(note.updatedAt)
        // computeIfPresent only raises tags already seeded from labels, so a note's label missing
        // from that list gets no entry. For example, lastUsed 1000, viewed 2500 and a note updated
        // at 3000 give 3000.
        note.labels.forEach { last.computeIfPresent(it.id) { _, cur -> maxOf(cur, updated) } }
    }
    return last
}

/** Parse to epoch millis, or 0 when null/unparseable (sorts last). */
private fun millis(value: String?): Long = value?.let(::epochMillis) ?: 0L

/**
 * The last-viewed-tag map, refreshed when arriving at a tag destination
 * ([destination]): the opened tag is recorded and the returned map replaces
 * the current one.
 */
@Composable
fun rememberTagViews(destination: Destination): Map<String, Long> {
    val context = LocalContext.current
    val store = remember(context) { TagViews(context) }
    // The store is read once here. After that, only record() results replace the map.
    val views = remember { mutableStateOf(store.all()) }
    // Keyed on destination, so reopening the same destination records nothing new, while each
    // change of destination records again.
    LaunchedEffect(destination) {
        // Record the open, then refresh from the returned map.
        if (destination is Destination.WithLabel) views.value = store.record(destination.id)
    }
    return views.value
}
