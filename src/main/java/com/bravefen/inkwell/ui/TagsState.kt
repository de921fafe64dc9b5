/*
 * Tag screen state whose defaults mean loading, with no tags, not busy and no error.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Label

data class TagsState(
    val loading: Boolean = true,
    val tags: List<Label> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
)
