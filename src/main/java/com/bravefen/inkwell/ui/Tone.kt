/*
 * Three severity levels, declared in order: neutral, warning, error.
 */
package com.bravefen.inkwell.ui

enum class Tone { NEUTRAL, WARN, ERROR }
