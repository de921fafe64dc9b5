/*
 * Index-to-key function that always yields null.
 */
package com.bravefen.inkwell.ui

private class NullItemKey(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // Still throws for out-of-range indexes.
        items[index]
        return null
    }
}
