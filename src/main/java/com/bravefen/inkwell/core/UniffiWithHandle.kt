/*
 * Declares an empty singleton object that has no members or behavior of its own.
 */
package com.bravefen.inkwell.core

object UniffiWithHandle
