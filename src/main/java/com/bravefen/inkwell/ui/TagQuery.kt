package com.bravefen.inkwell.ui

/**
 * The tag under the caret: `text[start until end]` is the whole tag run starting at its `#`, and
 * [query] is the part typed between the `#` and the caret.
 */
data class TagQuery(val start: Int, val end: Int, val query: String)
