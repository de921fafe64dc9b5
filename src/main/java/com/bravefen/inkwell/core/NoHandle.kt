package com.bravefen.inkwell.core

/**
 * Marker object standing in for a missing native handle.
 */
object NoHandle
