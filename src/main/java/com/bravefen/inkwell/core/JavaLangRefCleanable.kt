package com.bravefen.inkwell.core

import java.lang.ref.Cleaner

// Cleanable handed out by JavaLangRefCleaner.
internal class JavaLangRefCleanable(
    val cleanable: Cleaner.Cleanable
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
