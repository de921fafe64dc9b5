package com.bravefen.inkwell.ui

/** Which picker is open; [NONE] when none is. */
enum class Picker { NONE, LABELS, REMINDER }
