/*
 * Exception type built from a message alone, with no cause.
 */
package com.bravefen.inkwell.core

class InternalException(message: String) : kotlin.Exception(message)
