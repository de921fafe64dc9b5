/*
 * Gives the content type for a list index by applying contentType to items[index].
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Label

internal class TagsScreenItemContentType(
    private val contentType: (item: Label) -> Any?,
    private val items: List<Label>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
