/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner, wrapping each registration's handle.
 */
package com.bravefen.inkwell.core

import java.lang.ref.Cleaner

// UniffiCleaner backed by java.lang.ref.Cleaner.
internal class JavaLangRefCleaner() : UniffiCleaner {
    /**
     * Cleaner.create starts a separate cleanup thread for each instance.
     */
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
