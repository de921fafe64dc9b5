package com.bravefen.inkwell.core

// Cleanable handed out by UniffiJnaCleaner.
internal class UniffiJnaCleanable(
    private val cleanable: com.sun.jna.internal.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
