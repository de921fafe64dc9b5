/*
 * Maps an index to its item's staggered-grid span; the span function's result is cast, so any
 * other type throws ClassCastException.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

private class ItemSpanLookup(
    private val span: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, StaggeredGridItemSpan> {
    override operator fun invoke(index: Int): StaggeredGridItemSpan {
        return span(items[index]) as StaggeredGridItemSpan
    }
}
