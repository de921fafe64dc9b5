package com.bravefen.inkwell.ui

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
                labelIds = labelIds.toList().takeIf { it.isNotEmpty() },
                hasAttachment = if (hasAttachment) true else null,
                hasGeo = null,
                author = null,
                sharedWithMe = if (sharedWithMe) "with_me" else null,
            )
        }
    }

    fun toggleLabel(id: String): BoardFilters {
        // Toggling the same id twice restores the original set.
        val next = if (id in labelIds) labelIds - id else labelIds + id
        return copy(labelIds = next)
    }
}
