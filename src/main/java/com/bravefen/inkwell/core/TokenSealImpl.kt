package com.bravefen.inkwell.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns one native handle; callCounter keeps it alive during calls and frees it at zero.
 */
open class TokenSealImpl: Disposable, AutoCloseable, TokenSeal
{

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The cleaner frees the handle if this object becomes unreachable without destroy().
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor(noHandle: NoHandle) {
        // Zero marks a handle-less object: the clean action skips it and uniffiCloneHandle throws.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1 for the object's own reference, which destroy() drops; each running call adds
    // one.
    private val callCounter = AtomicLong(1)

    val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()


    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a fresh clone from uniffiCloneHandle, not the stored handle.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy() ran mid-call, the last call to finish frees the handle here.
                cleanable?.clean()
            }
        }
    }

    // A static nested class, so the cleanable's action doesn't capture `this`.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (this.handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_inkwell_ffi_fn_free_tokenseal(this.handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_inkwell_ffi_fn_clone_tokenseal(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }

    override fun sealToken(`token`: String): String? {
        // The result is lifted as an optional string, so null is a valid return.
        return FfiConverterOptionalString.lift(
        callWithHandle {
    val status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_inkwell_ffi_fn_method_tokenseal_seal_token(
        it, FfiConverterString.lower(`token`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
    )
    }
    
    override fun openToken(`sealed`: String): String? {
        return FfiConverterOptionalString.lift(
        callWithHandle {
    val status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_inkwell_ffi_fn_method_tokenseal_open_token(
        it, FfiConverterString.lower(`sealed`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
    )
    }
    
    
    companion object
    
}
