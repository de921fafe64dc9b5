/*
 * Tests the tags screen wired to a board view model, so every change made through TagsViewModel
 * also refreshes the board's labels through onStoreChanged. Tags come from "#name" words in note
 * bodies created before the screen is shown. names() gives the sorted tag names, boardFollows()
 * waits until the board's labels match them and no tag operation is busy, and menu() opens a tag's
 * action button by that tag's position in state and taps an action.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Inkwell
import org.junit.Assert.assertEquals
import org.junit.Test

class TagsScreenTest : SyncKit() {
    lateinit var tags: TagsViewModel
    lateinit var board: BoardViewModel

    /** The tags screen wired as `App` wires it: the board follows every change. */
    private fun showTags(core: Inkwell) {
        board = BoardViewModel(core = core)
        // onStoreChanged refreshes the board's labels, which boardFollows later checks.
        tags = TagsViewModel(core = core, onStoreChanged = board::refreshLabels)
        ui.setContent {
            TagsScreen(
                state = tags.state, onClose = {}, onCreate = tags::create, onRename = tags::rename,
                onColour = tags::setColour, onDelete = tags::remove, onMerge = tags::merge,
                onDismissError = tags::dismissError,
            )
        }
        until { !tags.state.loading && !board.state.loading }
    }

    private fun names() = tags.state.tags.map { it.name }.sorted()
    private fun boardFollows() = until { board.state.labels.map { it.name }.sorted() == names() && !tags.state.busy }
    private fun menu(name: String, action: Int) {
        // The button index is the tag's position in tags.state.tags, which holds only while the
        // screen lists tags in state order.
        ui.onAllNodesWithContentDescription(s(R.string.tags_actions))[tags.state.tags.indexOfFirst { it.name == name }].performClick()
        tap(s(action))
    }

    @Test
    fun listsTagsWithCountsAndCreates() {
        val core = device()
        note(core, "plan #work")
        note(core, "ship #work")
        showTags(core)
        text("#work").assertExists()
        // Two notes use "#work", so the plural count is 2.
        text(ctx.resources.getQuantityString(R.plurals.tags_count, 2, 2)).assertExists()
        type(0, "errand")
        tap(s(R.string.tags_create))
        until { "errand" in names() }
        boardFollows()
    }

    @Test
    fun renameAndRenameOntoAnExistingTagMerges() {
        val core = device()
        note(core, "a #work")
        note(core, "b #job")
        showTags(core)
        menu("job", R.string.tags_rename)
        // Field 0 is the create input, so the rename dialog's input is field 1.
        type(1, "career")
        tap(s(R.string.tags_rename_confirm))
        until { names() == listOf("career", "work") }
        menu("career", R.string.tags_rename)
        // "Work" differs from the existing "work" only in case; the dialog names "#work", so the
        // rename is treated as a merge into that tag.
        type(1, "Work")
        tap(s(R.string.tags_rename_confirm))
        text(s(R.string.tags_rename_merges_title, "#work")).assertExists()
        tap(s(R.string.tags_rename_merges_confirm))
        until { tags.state.tags.size == 1 }
        boardFollows()
    }

    @Test
    fun recolourMergeAndDeleteWithConfirmation() {
        val core = device()
        note(core, "a #work")
        note(core, "b #job")
        showTags(core)
        // The colour is set on the view model directly, bypassing the screen.
        tags.setColour(tags.state.tags.first { it.name == "work" }.id, "red")
        until { tags.state.tags.first { it.name == "work" }.color == "red" }
        menu("job", R.string.tags_merge)
        // "#work" also appears in the list behind the dialog, so the match is limited to nodes
        // inside the dialog.
        ui.onNode(hasText("#work") and hasAnyAncestor(isDialog())).performClick()
        until { names() == listOf("work") }
        boardFollows()
        // After the merge, the one tag counts both notes.
        assertEquals(2L, tags.state.tags.single().count)
        menu("work", R.string.tags_delete)
        text(s(R.string.tags_delete_from_text)).assertExists()
        tap(s(R.string.tags_delete_confirm))
        until { tags.state.tags.isEmpty() }
        boardFollows()
    }
}
