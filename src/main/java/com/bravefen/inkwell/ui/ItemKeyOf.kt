/*
 * Maps an index to the key of that item; out-of-range indexes throw.
 */
package com.bravefen.inkwell.ui

private class ItemKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
