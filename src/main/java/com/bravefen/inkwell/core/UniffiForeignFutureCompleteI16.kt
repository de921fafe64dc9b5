/*
 * JNA callback receiving a Long callbackData and a by-value I16 result structure.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteI16 : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultI16.UniffiByValue,
        
    )
    
}
