/*
 * JNA callback that takes a Long handle and returns a Long handle.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiCallbackInterfaceClone : Callback {
    @Throws(InternalException::class)
    fun callback(
        `handle`: Long,
    ): Long
}
