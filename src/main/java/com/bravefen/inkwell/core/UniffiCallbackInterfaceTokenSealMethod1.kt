/*
 * JNA callback taking a handle and sealed buffer, reporting results through uniffiOutReturn and
 * uniffiCallStatus.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiCallbackInterfaceTokenSealMethod1 : Callback {
    fun callback(
        uniffiHandle: Long,
        `sealed`: RustBuffer.ByValue,
        uniffiOutReturn: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
