/*
 * JNA callback receiving a Long callbackData and a by-value I8 result structure.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteI8 : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultI8.UniffiByValue,
        
    )
    
}
