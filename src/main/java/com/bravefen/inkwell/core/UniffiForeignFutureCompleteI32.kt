/*
 * JNA callback receiving a Long callbackData and a by-value I32 result structure.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteI32 : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultI32.UniffiByValue,
        
    )
    
}
