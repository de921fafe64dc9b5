package com.bravefen.inkwell.core

/**
 * An object that owns a Rust object and can free it before it is garbage collected.
 */
interface Disposable {
    fun destroy()
}
