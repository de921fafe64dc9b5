/*
 * Enum with two link modes: PASSWORD and TOKEN.
 */
package com.bravefen.inkwell.ui

enum class LinkMode { PASSWORD, TOKEN }
