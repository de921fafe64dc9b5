/*
 * Drives the note editor on the board through Compose taps and direct view-model calls, then
 * checks what was stored for the note: a checklist line with a tag suggestion, attachments, link
 * previews, labels, reminders, snooze, and the overflow actions. Each test creates its notes
 * through the core first, shows the board and opens one note. Work started by a tap finishes on
 * the main looper, so every step polls with until rather than asserting at once. Assertions read
 * the note back through stored, so they check the persisted note and not only the screen.
 */
package com.bravefen.inkwell.ui

import android.content.ClipboardManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.NoteEdit
import java.io.File
import java.io.RandomAccessFile
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EditorScreenTest : BoardKit() {

    @Test
    fun checklistLineWithATagSuggestionIsSavedAfterIdle() {
        core.createLabel("work")
        val list = note("Groceries")
        show()
        tap("Groceries")
        // The checklist button is tapped only once the board reports this note as the one being
        // edited.
        until { board.state.editing?.id == list.id }
        tapIcon(s(R.string.editor_add_checklist))
        // Index 1 picks the second node that accepts text input; the body expected below shows
        // that typing there yields a "- [ ] " line after "Groceries".
        ui.onAllNodes(hasSetTextAction())[1].performTextInput("buy #wo")
        // Choosing the suggestion turns "#wo" into "#work", which is why the stored body ends in
        // "#work" and the note carries the label created above.
        tap("#work")
        // The Compose clock moves 1,500 ms so the save the test name ties to idle can fire without
        // real waiting.
        ui.mainClock.advanceTimeBy(1_500)
        until { stored(list.id)!!.body.startsWith("Groceries\n- [ ] buy #work") }
        assertEquals(listOf("work"), stored(list.id)!!.labels.map { it.name })
    }

    @Test
    fun attachRefusesOverTheCapThenOpensCopiesAndRemoves() {
        val trip = note("Trip")
        val ticket = tmp.newFile("ticket.txt").apply { writeText("seat 12") }
        // setLength makes the file exactly one byte over the cap without writing its contents;
        // with a cap of 10 that is 10 × 1024 × 1024 + 1 = 10,485,761 bytes.
        val big = tmp.newFile("big.bin").also { RandomAccessFile(it, "rw").use { f -> f.setLength(MAX_ATTACH_MB * 1024L * 1024L + 1) } }
        show()
        edit(trip)
        // Both files go in one action: the small one is kept and the big one is refused with an
        // error naming it and the cap.
        board.onEditorAction(board.state.editing!!, EditorAction.Attach(listOf(Uri.fromFile(ticket), Uri.fromFile(big))))
        // Both conditions are awaited together because the kept attachment and the error need not
        // land in the same pass.
        until { stored(trip.id)!!.attachments.size == 1 && board.state.error != null }
        assertEquals(s(R.string.attach_too_large, "big.bin", MAX_ATTACH_MB), board.state.error)
        text(board.state.error!!).assertExists()
        val attachment = stored(trip.id)!!.attachments.single()
        assertEquals("ticket.txt", attachment.filename)

        tap("ticket.txt")
        // Robolectric records the started activity instead of running it, so the loop waits until
        // one is queued.
        until { shadowOf(ui.activity).peekNextStartedActivity() != null }
        val opened = shadowOf(ui.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The intent's URI resolves through the content resolver to the attached text, "seat 12".
        assertEquals("seat 12", ctx.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
        runBlocking { copyAttachmentToClipboard(ctx, files, attachment) }
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard gets the same URI that the view intent opened.
        assertEquals(opened.data, clip.getItemAt(0).uri)

        tapIcon(s(R.string.attach_remove))
        until { stored(trip.id)!!.attachments.isEmpty() }
    }

    @Test
    fun removingALinkPreviewDeletesIt() {
        val link = note("see https://example.org/a and more")
        // The preview row is written straight into the database file with bound arguments, so the
        // editor has an "Example page" preview for the note's URL.
        SQLiteDatabase.openDatabase(File(dataDir, "inkwell.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL(
                "INSERT INTO previews (id, note_id, url, title) VALUES (?, ?, ?, ?)",
                arrayOf("p1", link.id, "https://example.org/a", "Example page"),
            )
        }
        show()
        edit(link)
        text("Example page").assertExists()
        tapIcon(s(R.string.preview_remove))
        until { stored(link.id)!!.previews.isEmpty() }
    }

    @Test
    fun labelsRemovedToggledAndCreated() {
        val home = core.createLabel("home")
        // The note starts with the "home" label, so the chip below has something to remove.
        val chores = note("Chores").also { core.setNoteLabels(it.id, listOf(home.id)) }
        show()
        edit(chores)
        tapIcon(s(R.string.editor_remove_label))
        until { stored(chores.id)!!.labels.isEmpty() }

        tapIcon(s(R.string.editor_more))
        menu(R.string.editor_labels)
        // onNode demands exactly one match, so the labels dialog must show a single toggle, the
        // "home" label, which is switched back on.
        ui.onNode(isToggleable()).performClick()
        until { stored(chores.id)!!.labels.map { it.name } == listOf("home") }
        // The last text field is the new-label input; sending its IME action creates "errands" and
        // adds it to the note.
        ui.onAllNodes(hasSetTextAction()).onLast().performTextInput("errands")
        ui.onAllNodes(hasSetTextAction()).onLast().performImeAction()
        until { stored(chores.id)!!.labels.map { it.name }.toSet() == setOf("home", "errands") }
        assertTrue(core.listLabels().any { it.name == "errands" })
    }

    @Test
    fun reminderSheetPicksExactTimeRecurrenceClearsAndPresets() {
        // The reminder carries 45 seconds so the picker's rounding is visible.
        val dentist = note("Dentist", NoteEdit.RemindAt("2030-05-05T09:30:45.000Z"))
        show()
        edit(dentist)
        tapIcon(s(R.string.editor_reminder))
        tap(s(R.string.reminder_pick))
        // Both dialogs are confirmed without changes, so the result keeps the stored date and
        // minute.
        tap(ctx.getString(android.R.string.ok))
        tap(ctx.getString(android.R.string.ok))
        // The picker keeps the date and the minute and drops the seconds.
        until { epochMillis(stored(dentist.id)!!.remindAt!!) == epochMillis("2030-05-05T09:30:00Z") }

        tapIcon(s(R.string.editor_reminder))
        tap(s(R.string.recurrence_daily))
        until { stored(dentist.id)!!.recurrence == "daily" }
        // Clearing removes the reminder time itself.
        tap(s(R.string.reminder_clear))
        until { stored(dentist.id)!!.remindAt == null }

        tapIcon(s(R.string.editor_reminder))
        text(s(R.string.reminder_tomorrow)).performClick()
        // The "tomorrow" preset is today plus one day at 08:00 in the device's zone, as epoch
        // milliseconds.
        val tomorrow = LocalDate.now().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        until { stored(dentist.id)!!.remindAt?.let(::epochMillis) == tomorrow }
    }

    @Test
    fun snoozeMovesTheReminderAndDoneCompletesIt() {
        // The reminder is already past, so snoozing must measure from the current time.
        val due = note("Pay rent", NoteEdit.RemindAt("2020-01-01T09:00:00.000Z"))
        show()
        edit(due)
        val before = System.currentTimeMillis()
        tap(s(R.string.reminder_snooze_hour))
        // The bound is 59 × 60,000 = 3,540,000 ms past the time taken before the tap, one minute
        // short of an hour.
        until { epochMillis(stored(due.id)!!.remindAt!!)!! >= before + 59 * 60_000 }
        tap(s(R.string.reminder_done))
        until { stored(due.id)!!.remindAt == null }
    }

    @Test
    fun overflowPinsArchivesTrashesRestoresAndDeletes() {
        val memo = note("Memo")
        show()
        edit(memo)
        // Each pair is an overflow item and the stored state it must produce; they run in order,
        // since restore needs the trash step before it.
        for ((item, done) in listOf<Pair<Int, () -> Boolean>>(
            R.string.editor_pin to { stored(memo.id)!!.pinned },
            R.string.editor_archive to { stored(memo.id)!!.archived },
            R.string.editor_trash to { stored(memo.id)!!.trashed },
            R.string.editor_restore to { !stored(memo.id)!!.trashed },
        )) {
            // An action that closes the editor leaves editing null, so the note is reopened before
            // its next menu.
            if (board.state.editing == null) edit(memo)
            tapIcon(s(R.string.editor_more))
            menu(item)
            // Waiting for saving to end as well means the next action starts with no save still
            // running.
            until { done() && !board.state.saving }
        }
        // The note is trashed through the core, so "delete forever" runs on a trashed note.
        core.trashNote(memo.id)
        edit(memo)
        tapIcon(s(R.string.editor_more))
        menu(R.string.editor_delete_forever)
        // The last node carrying the confirm text is clicked.
        ui.onAllNodesWithText(s(R.string.editor_delete_forever_confirm)).onLast().performClick()
        // A null stored note means the row is gone, and the editor has closed.
        until { stored(memo.id) == null && board.state.editing == null }
    }
}
