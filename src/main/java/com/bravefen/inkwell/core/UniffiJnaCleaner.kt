package com.bravefen.inkwell.core

// The fallback Cleaner, backed by JNA's, for runtimes without java.lang.ref.Cleaner.
internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        UniffiJnaCleanable(cleaner.register(value, cleanUpTask))
}
