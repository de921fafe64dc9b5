package com.bravefen.inkwell.ui

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

/**
 * One entry of the fixed palette for [com.bravefen.inkwell.core.Note.color]:
 * a string-resource [label] plus LIGHT and DARK colors for the note surface,
 * the label chip and the chip's ink.
 */
internal data class NoteTint(
    @param:StringRes val label: Int,
    val lightBackground: Color,
    val lightBorder: Color,
    val darkBackground: Color,
    val darkBorder: Color,
    /** The label chip's background in light appearance. */
    val lightChipBackground: Color,
    val darkChipBackground: Color,
    /** The chip's text ink in light appearance. */
    val lightChipForeground: Color,
    /** The chip's text ink in dark appearance. */
    val darkChipForeground: Color,
    /** The ink a chip's border is derived from, see [chipBorder]. */
    val lightTagInk: Color,
    val darkTagInk: Color
) {
    /** The surface pair for the given appearance. */
    fun background(dark: Boolean): Color = if (dark) darkBackground else lightBackground
    fun border(dark: Boolean): Color = if (dark) darkBorder else lightBorder

    /** The label chip's fill for the given appearance. */
    fun chipBackground(dark: Boolean): Color = if (dark) darkChipBackground else lightChipBackground
    fun chipForeground(dark: Boolean): Color = if (dark) darkChipForeground else lightChipForeground

    /** The label chip's ink for the given appearance. */
    fun tagInk(dark: Boolean): Color =
        if (dark) darkTagInk else lightTagInk

    /** The chip BORDER's color: [tagInk] at a fixed translucent alpha. */
    fun chipBorder(dark: Boolean): Color =
        tagInk(dark).copy(alpha = CHIP_EDGE_ALPHA)

}
