package com.bravefen.inkwell.ui

import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.bravefen.inkwell.core.checklistItems
import com.bravefen.inkwell.core.checklistRender

/**
 * One block of the note while it is being edited: a plain paragraph, or a checklist line.
 */
data class EditorBlock(val id: Long, val value: TextFieldValue, val checked: Boolean? = null) {
    /**
     * Null checked means a plain paragraph; non-null means a checklist line, ticked or not.
     */
    val isTask get() = checked != null
}

// The mixed-block editor model: a note is a sequence of blocks that are either plain
// prose or a checklist row. Each checklist row is its own block; each run of
// non-checklist lines forms one prose block. Blocks are joined by a newline on save.

/**
 * Round-trips a block list through the note body.
 * Ids are re-assigned from 0 on restore, and a block's `value.selection` (its cursor)
 * is not kept.
 */
val blocksSaver: Saver<List<EditorBlock>, String> = Saver(
    save = { joinBlocks(it) },
    restore = { splitBlocks(it) },
)

/**
 * Splits a note body into editable blocks: each checklist row becomes its own
 * [EditorBlock]; each maximal run of non-checklist lines is one prose block (its lines
 * joined by `\n`). Ids are given starting at [firstId].
 */
@Suppress("LongMethod")
fun splitBlocks(body: String, firstId: Long = 0): List<EditorBlock> {
    // Checklist rows keyed by their line index in the body.
    val rowAt = checklistItems(body).associateBy { it.line.toInt() }

    var nextId = firstId
    val blocks = mutableListOf<EditorBlock>()
    val prose = mutableListOf<String>()

    fun flushProse() {
        if (prose.isNotEmpty()) { blocks += EditorBlock(nextId++, TextFieldValue(prose.joinToString("\n"))); prose.clear() }
    }

    // split keeps trailing empty strings, so "a\n" gives a final blank prose line that joinBlocks
    // writes back.
    for ((index, line) in body.split("\n").withIndex()) {
        val row = rowAt[index]
        if (row == null) {
            prose += line
        } else {
            // Pending prose is flushed before the row so the blocks keep body order.
            flushProse()
            blocks += EditorBlock(nextId++, TextFieldValue(row.text), checked = row.checked)
        }
    }
    flushProse()
    return blocks.ifEmpty { listOf(EditorBlock(nextId, TextFieldValue(""))) }
}

/** The note body: a prose block is its raw lines; a checklist row is rendered back
 * through [checklistRender]. Blocks are joined by newlines. */
fun joinBlocks(blocks: List<EditorBlock>): String =
    blocks.joinToString("\n") { block ->
        if (block.checked != null) checklistRender(block.value.text, block.checked)
        else block.value.text
    }

/**
 * Reacts to the newline action on the focused block at [index]:
 *  - A blank block becomes an empty prose block (exits the checklist),
 *  - Otherwise a new, empty, unchecked task is inserted after it.
 */
fun afterEnter(blocks: List<EditorBlock>, index: Int, newId: Long): List<EditorBlock> {
    // index must be in range; otherwise this throws.
    val cur = blocks[index]
    val result = blocks.toMutableList()
    // Whitespace-only text counts as blank. This branch applies to prose blocks too, leaving them
    // empty prose.
    return when {
        // A blank row exits the checklist instead of stacking another task.
        cur.value.text.isBlank() -> result
            .also { it[index] = cur.copy(value = TextFieldValue(""), checked = null) }
        // Any other row continues with a new, unchecked task.
        else -> result
            .also { it.add(index + 1, EditorBlock(newId, TextFieldValue(""), checked = false)) }
    }
}

/**
 * Removes the block at [index].
 * Never leaves the note with zero blocks.
 */
fun List<EditorBlock>.withoutIndex(index: Int): List<EditorBlock> = toMutableList().apply {
    // Inside ifEmpty, nextId() is taken from the original list, so the replacement never reuses
    // the removed id. For example, removing the only block, id 3, yields a new empty block with id
    // 4.
    removeAt(index)
}.ifEmpty { listOf(EditorBlock(nextId(), TextFieldValue(""))) }

/** The next free block id — one past the largest in use. */
fun List<EditorBlock>.nextId(): Long = (maxOfOrNull(EditorBlock::id) ?: -1L) + 1

/**
 * Appends a fresh, empty, unchecked task row. Returns the new list and the appended
 * row's id.
 */
fun List<EditorBlock>.plusTask(): Pair<List<EditorBlock>, Long> {
    val id = nextId()
    return (this + EditorBlock(id, TextFieldValue(""), checked = false)) to id
}

/**
 * Turns the prose block at [index] into checklist rows by re-splitting its text with
 * [splitBlocks]. A task block, or an out-of-range index, leaves the list unchanged.
 */
fun List<EditorBlock>.promotingTasks(index: Int): List<EditorBlock> {
    val block = getOrNull(index)?.takeIf { !it.isTask } ?: return this
    // New rows are numbered past every id already in the list, so they can't collide. The replaced
    // block's own id is dropped.
    val tasks = splitBlocks(block.value.text, nextId())
    // If the text holds no checklist line, re-splitting yields the same single prose
    // block, so the list is left untouched.
    if (tasks.size <= 1 && !tasks.first().isTask) return this
    // The one prose block is swapped in place. For example, index 1 of 3 blocks re-split into 3
    // blocks gives 5 blocks, in order.
    return take(index) + tasks + drop(index + 1)
}

/**
 * Puts the cursor at the end of the last block.
 */
fun List<EditorBlock>.focusedAtEnd(): List<EditorBlock> {
    // last() would throw on an empty list.
    if (isEmpty()) return this
    val lastBlock = last()
    // A collapsed range at the text length puts the cursor after the last character, e.g. 3 for
    // "abc". Other blocks keep their selections.
    return dropLast(1) + lastBlock.copy(value = lastBlock.value.copy(selection = TextRange(lastBlock.value.text.length)))
}
