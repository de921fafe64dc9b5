/*
 * JNA callback receiving a Long callbackData and a by-value F32 result structure.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

fun interface UniffiForeignFutureCompleteF32 : Callback {
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureResultF32.UniffiByValue,
        
    )
    
}
