/*
 * A JNA callback type that native code invokes with a Long data value and a poll-result byte.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Callback

internal fun interface UniffiRustFutureContinuationCallback: Callback {
    public fun callback(`data`: Long, `pollResult`: Byte,
    )
}
