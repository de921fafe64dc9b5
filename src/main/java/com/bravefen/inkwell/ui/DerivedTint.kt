package com.bravefen.inkwell.ui

/**
 * Auto-derived label colours: a label that never chose one still gets a deterministic tint, hashed
 * from its name into one of the palette keys.
 */

/**
 * Order matters: it's the hash-to-key mapping.
 */
internal val DERIVED_TINT_KEYS =
    listOf("red", "orange", "yellow", "green", "teal", "blue", "purple", "pink", "gray")

/** 32-bit FNV-1a over the low byte of each character, emulated in Int. */
internal fun tintHash(name: String): Int {
    val prime = 0x01000193
    var hash = 0x811c9dc5.toInt()
    // Only the low byte counts, so characters sharing it hash alike. Int multiplication wraps at
    // 32 bits.
    for (ch in name) hash = (hash xor (ch.code and 0xFF)) * prime
    return hash
}

/** The deterministic tint key for a label name. */
internal fun derivedTint(name: String): String {
    // Widening to unsigned keeps the remainder non-negative, so the index stays within the list.
    val unsigned = tintHash(name).toLong() and 0xFFFFFFFFL
    return DERIVED_TINT_KEYS[(unsigned % DERIVED_TINT_KEYS.size).toInt()]
}

/**
 * The key to actually paint a label with: the stored [color] when it's a real palette key, otherwise
 * a tint derived from the folded name — unless it has no name to derive from, which renders untagged.
 * [known] is the palette's key set.
 */
internal fun resolvedLabelColor(name: String, color: String, known: Set<String>): String {
    // A stored "default" is never kept, even when it is a palette key, so the label still gets a
    // derived tint.
    if (color.isNotEmpty() && color != "default" && color in known) return color
    if (name.isEmpty()) return "default"
    // Folding first gives names that differ only in case the same tint.
    return derivedTint(foldTag(name))
}

/** Case-folds a label name. */
internal fun foldTag(name: String): String = name.lowercase()
