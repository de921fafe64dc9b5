/*
 * JNA callback receiving a Long callbackData and a by-value RustBuffer result structure, returning
 * nothing.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteRustBuffer : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultRustBuffer.UniffiByValue,
        
    )
    
}
