/*
 * JNA callback taking a handle and token buffer, reporting results through uniffiOutReturn and
 * uniffiCallStatus.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiCallbackInterfaceTokenSealMethod0 : Callback {
    fun callback(
        uniffiHandle: Long,
        `token`: RustBuffer.ByValue,
        uniffiOutReturn: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
