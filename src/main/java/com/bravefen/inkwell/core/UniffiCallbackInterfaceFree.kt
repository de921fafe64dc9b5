/*
 * JNA callback that takes a Long handle and returns nothing.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiCallbackInterfaceFree : Callback {
    fun callback(
        `handle`: Long,
    )
}
