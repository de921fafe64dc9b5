/*
 * JNA callback receiving a Long callbackData and a by-value I64 result structure.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteI64 : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultI64.UniffiByValue,
        
    )
    
}
