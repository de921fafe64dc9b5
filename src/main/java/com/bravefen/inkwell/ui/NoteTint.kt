package com.bravefen.inkwell.ui

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.bravefen.inkwell.R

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

/** Alpha of a label chip's border relative to its tag ink. */
internal const val CHIP_EDGE_ALPHA = 0.65f

/** The note tints by color key. */
internal val NOTE_TINTS: Map<String, NoteTint> = mapOf(
    "default" to NoteTint(
        label = R.string.tint_default,
        lightBackground = Color(0xFFFFFFFF),
        lightBorder = Color(0xFFE5E5E5),
        darkBackground = Color(0xFF171717),
        darkBorder = Color(0xFF404040),
        lightChipBackground = Color(0x0D000000),
        lightChipForeground = Color(0xFF525252),
        darkChipBackground = Color(0x1AFFFFFF),
        darkChipForeground = Color(0xFFD4D4D4),
        lightTagInk = Color(0xFF404040),
        darkTagInk = Color(0xFFD4D4D4)
    ),
    "red" to NoteTint(
        label = R.string.tint_red,
        lightBackground = Color(0xFFFEF2F2),
        lightBorder = Color(0xFFFECACA),
        darkBackground = Color(0x66450A0A),
        darkBorder = Color(0xFF7F1D1D),
        lightChipBackground = Color(0xFFFEE2E2),
        lightChipForeground = Color(0xFFB91C1C),
        darkChipBackground = Color(0x80450A0A),
        darkChipForeground = Color(0xFFFCA5A5),
        lightTagInk = Color(0xFF991B1B),
        darkTagInk = Color(0xFFFCA5A5)
    ),
    "orange" to NoteTint(
        label = R.string.tint_orange,
        lightBackground = Color(0xFFFFF7ED),
        lightBorder = Color(0xFFFED7AA),
        darkBackground = Color(0x66431407),
        darkBorder = Color(0xFF7C2D12),
        lightChipBackground = Color(0xFFFFEDD5),
        lightChipForeground = Color(0xFFC2410C),
        darkChipBackground = Color(0x80431407),
        darkChipForeground = Color(0xFFFDBA74),
        lightTagInk = Color(0xFF9A3412),
        darkTagInk = Color(0xFFFDBA74)
    ),
    "yellow" to NoteTint(
        label = R.string.tint_yellow,
        lightBackground = Color(0xFFFFFBEB),
        lightBorder = Color(0xFFFDE68A),
        darkBackground = Color(0x66451A03),
        darkBorder = Color(0xFF78350F),
        lightChipBackground = Color(0xFFFEF3C7),
        lightChipForeground = Color(0xFF92400E),
        darkChipBackground = Color(0x80451A03),
        darkChipForeground = Color(0xFFFCD34D),
        lightTagInk = Color(0xFF92400E),
        darkTagInk = Color(0xFFFCD34D)
    ),
    "green" to NoteTint(
        label = R.string.tint_green,
        lightBackground = Color(0xFFF0FDF4),
        lightBorder = Color(0xFFBBF7D0),
        darkBackground = Color(0x66052E16),
        darkBorder = Color(0xFF14532D),
        lightChipBackground = Color(0xFFDCFCE7),
        lightChipForeground = Color(0xFF15803D),
        darkChipBackground = Color(0x80052E16),
        darkChipForeground = Color(0xFF86EFAC),
        lightTagInk = Color(0xFF166534),
        darkTagInk = Color(0xFF86EFAC)
    ),
    "teal" to NoteTint(
        label = R.string.tint_teal,
        lightBackground = Color(0xFFF0FDFA),
        lightBorder = Color(0xFF99F6E4),
        darkBackground = Color(0x66042F2E),
        darkBorder = Color(0xFF134E4A),
        lightChipBackground = Color(0xFFCCFBF1),
        lightChipForeground = Color(0xFF0F766E),
        darkChipBackground = Color(0x80042F2E),
        darkChipForeground = Color(0xFF5EEAD4),
        lightTagInk = Color(0xFF115E59),
        darkTagInk = Color(0xFF5EEAD4)
    ),
    "blue" to NoteTint(
        label = R.string.tint_blue,
        lightBackground = Color(0xFFEFF6FF),
        lightBorder = Color(0xFFBFDBFE),
        darkBackground = Color(0x66172554),
        darkBorder = Color(0xFF1E3A8A),
        lightChipBackground = Color(0xFFDBEAFE),
        lightChipForeground = Color(0xFF1D4ED8),
        darkChipBackground = Color(0x80172554),
        darkChipForeground = Color(0xFF93C5FD),
        lightTagInk = Color(0xFF1E40AF),
        darkTagInk = Color(0xFF93C5FD)
    ),
    "purple" to NoteTint(
        label = R.string.tint_purple,
        lightBackground = Color(0xFFFAF5FF),
        lightBorder = Color(0xFFE9D5FF),
        darkBackground = Color(0x663B0764),
        darkBorder = Color(0xFF581C87),
        lightChipBackground = Color(0xFFF3E8FF),
        lightChipForeground = Color(0xFF7E22CE),
        darkChipBackground = Color(0x803B0764),
        darkChipForeground = Color(0xFFD8B4FE),
        lightTagInk = Color(0xFF6B21A8),
        darkTagInk = Color(0xFFD8B4FE)
    ),
    "pink" to NoteTint(
        label = R.string.tint_pink,
        lightBackground = Color(0xFFFDF2F8),
        lightBorder = Color(0xFFFBCFE8),
        darkBackground = Color(0x66500724),
        darkBorder = Color(0xFF831843),
        lightChipBackground = Color(0xFFFCE7F3),
        lightChipForeground = Color(0xFFBE185D),
        darkChipBackground = Color(0x80500724),
        darkChipForeground = Color(0xFFF9A8D4),
        lightTagInk = Color(0xFF9D174D),
        darkTagInk = Color(0xFFF9A8D4)
    ),
    "gray" to NoteTint(
        label = R.string.tint_gray,
        lightBackground = Color(0xFFF5F5F5),
        lightBorder = Color(0xFFD4D4D4),
        darkBackground = Color(0xFF262626),
        darkBorder = Color(0xFF404040),
        lightChipBackground = Color(0xFFE5E5E5),
        lightChipForeground = Color(0xFF404040),
        darkChipBackground = Color(0xFF404040),
        darkChipForeground = Color(0xFFE5E5E5),
        lightTagInk = Color(0xFF262626),
        darkTagInk = Color(0xFFE5E5E5)
    )
)

/** The tint for a note color key; an unmapped key reads as `default`. */
@Composable
internal fun noteTint(key: String): NoteTint =
    NOTE_TINTS[key] ?: NOTE_TINTS.getValue("default")

/** Composable convenience for [labelTint]. */
@Composable
internal fun labelTintFor(name: String, color: String): NoteTint = labelTint(name, color)

/**
 * The tint a label's declared `(name, color)` resolves to among the tint keys,
 * or `default` when it resolves to none.
 */
internal fun labelTint(name: String, color: String): NoteTint =
    NOTE_TINTS[resolvedLabelColor(name, color, NOTE_TINTS.keys)] ?: NOTE_TINTS.getValue("default")
