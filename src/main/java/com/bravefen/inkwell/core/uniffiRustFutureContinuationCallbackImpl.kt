/*
 * Resumes the continuation stored under the handle Rust passes back, removing it from
 * uniffiContinuationHandleMap.
 */
package com.bravefen.inkwell.core

import kotlin.coroutines.resume

// FFI type for Rust future continuations
internal object uniffiRustFutureContinuationCallbackImpl: UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}
