/*
 * Gives the key for a list index by passing items[index] to key.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Label

internal class TagsScreenItemKey(
    private val key: (item: Label) -> Any,
    private val items: List<Label>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
