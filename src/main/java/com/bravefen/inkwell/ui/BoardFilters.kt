/*
 * Renders the board's filter controls: a compact strip that shows how many filters are active, and
 * a scrollable sheet that edits them. Both composables are stateless. Each tap builds a new
 * BoardFilters, through copy or toggleLabel, and passes it to onChange. The caller must keep that
 * value and recompose with it, or the chips will not change. FilterRow's onOpen is the caller's
 * hook for showing the sheet, and both views show a clear action only while count is above zero.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.NoteFacets

/** The board filter controls. */
data class BoardFilters(
    val labelIds: Set<String> = emptySet(),
    val hasAttachment: Boolean = false,
    val sharedWithMe: Boolean = false,
) {
    /**
     * One per selected label plus one per enabled flag, e.g. two labels with hasAttachment gives
     * 3.
     */
    val count: Int get() = labelIds.size + (if (hasAttachment) 1 else 0) + (if (sharedWithMe) 1 else 0)

    /** The repository facet set for this filter plus the free-text [query]; null when nothing is set. */
    fun facets(query: String = ""): NoteFacets? {
        // A whitespace-only query counts as no query.
        val text = query.trim().ifEmpty { null }
        return if (count == 0 && text == null) {
            null
        } else {
            NoteFacets(
                q = text,
                label = labelIds.toList().takeIf { it.isNotEmpty() },
                hasAttachment = if (hasAttachment) true else null,
                createdAfter = null,
                createdBefore = null,
                shared = if (sharedWithMe) SHARED_WITH_ME else null,
            )
        }
    }

    fun toggleLabel(id: String): BoardFilters {
        // Toggling the same id twice restores the original set.
        val next = if (id in labelIds) labelIds - id else labelIds + id
        return copy(labelIds = next)
    }
}

private const val SHARED_WITH_ME = "with_me"

/** The filter strip: a chip that opens the FilterSheet, and a clear button
 *  when any filter is set. */
@Composable
fun FilterRow(filters: BoardFilters, onOpen: () -> Unit, onClear: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = GUTTER),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chip also reports status: it is selected and filled with filters.count through
        // filters_count once any filter is set (count 2 gives the string with 2), and otherwise
        // shows the plain filters label.
        FilterChip(
            selected = filters.count > 0,
            onClick = onOpen,
            label = {
                Text(
                    if (filters.count > 0) stringResource(R.string.filters_count, filters.count)
                    else stringResource(R.string.filters),
                )
            },
        )
        // Hidden at zero, since there is nothing to clear; the reset itself is left to onClear.
        if (filters.count > 0) TextButton(onClick = onClear) { Text(stringResource(R.string.filters_clear)) }
    }
}

/** Sheet to toggle label filters, has-attachment, and shared-with-me. */
@Composable
fun FilterSheet(
    filters: BoardFilters,
    labels: List<Label>,
    onChange: (BoardFilters) -> Unit,
    onDismiss: () -> Unit,
) {
    // Scrolling is applied to the sheet content, so a long label list stays reachable.
    Sheet(R.string.filters, onDismiss, Modifier.verticalScroll(rememberScrollState())) {
        FilterHeading(R.string.filters_show)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each toggle flips one boolean on a copy and leaves the label selection as it is.
            FilterChip(
                selected = filters.hasAttachment,
                onClick = { onChange(filters.copy(hasAttachment = !filters.hasAttachment)) },
                label = { Text(stringResource(R.string.filters_has_attachment)) },
            )
            FilterChip(
                selected = filters.sharedWithMe,
                onClick = { onChange(filters.copy(sharedWithMe = !filters.sharedWithMe)) },
                label = { Text(stringResource(R.string.filters_shared_with_me)) },
            )
        }

        // When there are no labels, the tag heading and its row are left out rather than shown
        // empty.
        if (labels.isNotEmpty()) {
            FilterHeading(R.string.filters_tags)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                labels.forEach { label ->
                    val on = label.id in filters.labelIds
                    FilterChip(
                        selected = on,
                        onClick = { onChange(filters.toggleLabel(label.id)) },
                        label = { Text(label.name) },
                    )
                }
            }
        }

        if (filters.count > 0) {
            // Clearing here sends a fresh default BoardFilters through onChange instead of a
            // separate callback; align(Alignment.End) needs the column scope that Sheet's content
            // lambda provides.
            TextButton(onClick = { onChange(BoardFilters()) }, modifier = Modifier.align(Alignment.End)) {
                Text(stringResource(R.string.filters_clear))
            }
        }
    }
}

@Composable
private fun FilterHeading(labelRes: Int) {
    // Shared heading style for both sections, with muted colour and small spacing above and below.
    Text(
        stringResource(labelRes),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
    )
}
