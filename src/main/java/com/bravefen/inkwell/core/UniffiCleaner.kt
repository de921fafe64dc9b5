package com.bravefen.inkwell.core

/**
 * Registers clean-up tasks to run once a value is no longer reachable.
 */
interface UniffiCleaner {
    /**
     * clean() runs the registered task and may be called before the value is unreachable.
     */
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object
}
