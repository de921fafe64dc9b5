package com.bravefen.inkwell.ui

// Default per-item value for the tag list: always none.
internal object TagsScreenDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
