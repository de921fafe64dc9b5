package com.bravefen.inkwell.ui

private const val SUGGESTION_LIMIT = 8

/**
 * A tag character is an alphabetic character, a number, `_` or `-`; a whole tag must
 * begin with an alphabetic character.
 */
private val TAG_CHAR = Regex("[\\p{IsAlphabetic}\\p{N}_-]")
private val WHOLE_TAG = Regex("^\\p{IsAlphabetic}[\\p{IsAlphabetic}\\p{N}_-]*$")

private fun isTagChar(c: Char): Boolean = TAG_CHAR.matches(c.toString())

/**
 * The `#`-prefixed tag the caret sits in or directly after, if the `#` is at a word boundary
 * (preceded by whitespace or start-of-body) and the typed part is empty or starts with an
 * alphabetic character. Trailing characters past the caret aren't part of `query` -- accepted
 * suggestions replace the whole tag run, not just the prefix typed.
 */
fun tagQueryAt(text: String, caret: Int): TagQuery? {
    var i = caret
    while (i > 0 && isTagChar(text[i - 1])) i--
    val hash = i - 1
    val query = text.substring(i, caret)
    // Checking `hash` first avoids indexing -1 when the run reaches the start of text.
    if (hash < 0 || text[hash] != '#') return null
    val atBoundary = hash == 0 || text[hash - 1].isWhitespace()
    if (!atBoundary) return null
    // A digit, underscore or hyphen right after the `#` means no query, e.g. `#1`.
    if (query.isNotEmpty() && !Character.isAlphabetic(query[0].code)) return null
    var end = caret
    // Extend past the caret so an accepted suggestion replaces the whole run, not only the typed
    // prefix.
    while (end < text.length && isTagChar(text[end])) end++
    return TagQuery(hash, end, query)
}

/**
 * Rank `tags` for autocomplete under [query]: top-[limit] of the tags whose folded name
 * contains the folded [query], prefix matches first, then by higher count, then by name.
 * Tags that fold to the query itself are dropped. Word-shaped names only, so a name like
 * `cw:weekly` isn't suggested.
 */
fun <T> suggestTags(
    tags: List<T>,
    query: String,
    name: (T) -> String,
    count: (T) -> Long,
    limit: Int = SUGGESTION_LIMIT,
): List<T> {
    val qNorm = foldTag(query)
    fun rank(t: T): Int = if (foldTag(name(t)).startsWith(qNorm)) 0 else 1
    return tags
        .filter { WHOLE_TAG.matches(name(it)) && foldTag(name(it)) != qNorm && foldTag(name(it)).contains(qNorm) }
        .sortedWith(compareBy<T> { rank(it) }.thenByDescending { count(it) }.thenBy { name(it) })
        .take(limit)
}

/**
 * Replace the tag run at [at] with `#[name]`, adding a space unless whitespace already
 * follows, e.g. picking suggestion `image` for `My #imag` gives `My #image `.
 * Returns the new whole-body text plus the caret index just past the inserted text.
 */
fun insertTag(text: String, at: TagQuery, name: String): Pair<String, Int> {
    // At the end of the text there is no next character, so a space is appended.
    val trailing = text.substring(at.end).firstOrNull()
    val replacement = "#$name" + if (trailing != null && trailing.isWhitespace()) "" else " "
    val before = text.substring(0, at.start)
    val after = text.substring(at.end)
    // For `My #imag`, start 3 plus the length 7 of `#image ` puts the caret at 10.
    return (before + replacement + after) to (at.start + replacement.length)
}
