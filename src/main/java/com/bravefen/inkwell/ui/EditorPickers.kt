/*
 * Builds the editor's bottom-sheet pickers for labels and reminders, each drawn inside the shared
 * Sheet shell. The pickers never change the note themselves: they read its current state from the
 * Note passed in and report every choice as an EditorAction through onAction. The reminder flow
 * offers computed presets first, then an exact two-step dialog of date and then time. Recurrence
 * chips and a clear option appear only once a reminder exists. Chosen times are built as
 * LocalDateTime and leave this file as rfc3339 strings.
 */
package com.bravefen.inkwell.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.Note
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/**
 * Recurrence values paired with their chip labels, with null meaning no recurrence.
 * RecurrenceChips treats null and "" as equal, so a stored empty string also lights the none chip.
 */
private val RECURRENCE_RULES =
    listOf(
        null to R.string.recurrence_none,
        "daily" to R.string.recurrence_daily,
        "weekly" to R.string.recurrence_weekly,
        "monthly" to R.string.recurrence_monthly,
        "yearly" to R.string.recurrence_yearly,
    )

/**
 * The label picker — a checklist of the given labels. Toggling one emits the note's full new
 * manual set; the name field creates a label on Done. A label applied through a tag carries the
 * "from tag" mark and its checkbox is disabled, since it can't be toggled here.
 */
@Composable
fun LabelSheet(
    note: Note,
    labels: List<Label>,
    onAction: (EditorAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // Kept across recompositions but local to this sheet. It is reset after each Done so the next
    // new label starts from an empty field.
    var newName by remember { mutableStateOf("") }
    // A set, so a toggle adds or removes exactly one id and duplicate ids collapse.
    val selected = note.manualLabelIds.toSet()
    // Labels the note carries through a tag rather than a manual pick.
    val computedIds = note.labels.filter { it.viaTag }.map { it.id }.toSet()

    Sheet(title = R.string.label_picker_title, onDismiss = onDismiss, modifier = Modifier.imePadding()) {
        PlainTextField(
            value = newName,
            onValueChange = { newName = it },
            hint = R.string.label_new_hint,
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions =
                KeyboardActions(onDone = {
                    onAction(EditorAction.CreateLabel(newName))
                    newName = ""
                }),
        )
        // The height cap makes a long label list scroll inside the sheet instead of pushing the
        // name field out of view.
        LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
            // Keying rows by id keeps each checkbox tied to its label when the list changes order.
            items(labels, key = { it.id }) { label ->
                val computed = label.id in computedIds
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A tag-applied label shows as checked even when it is absent from the manual
                    // set. The next set is computed from the manual set alone, so tag ids never
                    // enter SetLabels. Example: selected {1,2}, ticking 3 sends [1,2,3], and
                    // unticking 2 sends [1].
                    Checkbox(
                        checked = computed || label.id in selected,
                        enabled = !computed,
                        onCheckedChange = { checked ->
                            val next = if (checked) selected + label.id else selected - label.id
                            onAction(EditorAction.SetLabels(next.toList()))
                        },
                    )
                    Text(
                        label.name,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(start = 4.dp),
                    )
                    // Only rows whose label comes through a tag get this extra mark after the
                    // name.
                    if (computed) FromTextMark()
                }
            }
        }
        // With no labels, the list renders nothing and this body text stands in its place.
        if (labels.isEmpty()) {
            Text(
                stringResource(R.string.label_none_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 16.dp),
            )
        }
    }
}

/** The time presets offered before the exact picker, soonest first. */
private fun reminderPresets(): List<Pair<Int, LocalDateTime>> {
    // Now is read once, so all presets are measured from the same moment. At 17:30 the presets are
    // later today 18:00, tomorrow 08:00 and next Monday 08:00. At exactly 18:00, isAfter is false
    // and the later-today preset is left out. On a Monday, next(MONDAY) jumps a full seven days.
    val now = LocalDateTime.now()
    return buildList {
        val laterToday = now.toLocalDate().atTime(EVENING_HOUR, 0)
        if (laterToday.isAfter(now)) add(R.string.reminder_later_today to laterToday)
        add(R.string.reminder_tomorrow to now.toLocalDate().plusDays(1).atTime(MORNING_HOUR, 0))
        add(
            R.string.reminder_next_week to
                now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atTime(MORNING_HOUR, 0),
        )
    }
}

/**
 * The reminder sheet — presets, then an exact date+time through Material3 pickers. Picker state
 * is UTC so the selected millis decode to the wall-clock date the user sees, whatever the device
 * zone.
 */
@Composable
fun ReminderSheet(
    note: Note,
    onAction: (EditorAction) -> Unit,
    onDismiss: () -> Unit,
) {
    var showPicker by remember { mutableStateOf(false) }

    Sheet(title = R.string.reminder_title, onDismiss = onDismiss) {
        // Presets are recomputed on every recomposition, so an open sheet can show stale times
        // until it redraws.
        for ((stringRes, at) in reminderPresets()) {
            Text(
                stringResource(stringRes) + " · " + formatInstant(at.rfc3339()),
                style = MaterialTheme.typography.bodyLarge,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Picking a preset both sets the reminder and closes the sheet.
                            onAction(EditorAction.SetReminder(at.rfc3339()))
                            onDismiss()
                        }.padding(vertical = 12.dp),
            )
        }
        Text(
            stringResource(R.string.reminder_pick),
            style = MaterialTheme.typography.bodyLarge,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { showPicker = true }
                    .padding(vertical = 12.dp),
        )
        // Recurrence and clear are offered only when the note already has a reminder.
        if (note.remindAt != null) {
            RecurrenceChips(
                current = note.recurrence,
                onPick = { onAction(EditorAction.SetRecurrence(it)) },
            )
            Text(
                stringResource(R.string.reminder_clear),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.error,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Clearing also closes the sheet, so the user does not see it collapse
                            // in place.
                            onAction(EditorAction.ClearReminder)
                            onDismiss()
                        }.padding(vertical = 12.dp),
            )
        }
    }

    // The picker dialogs draw over the sheet. Cancelling only hides the picker and returns to the
    // sheet, while a completed pick closes both.
    if (showPicker) {
        // The picker opens at the existing reminder when one is set, otherwise at tomorrow at
        // MORNING_HOUR.
        val initial = note.remindAt?.let(::localTime) ?: defaultPickerTime()
        ExactReminderPicker(
            initial = initial,
            onPick = { at ->
                onAction(EditorAction.SetReminder(at.rfc3339()))
                showPicker = false
                onDismiss()
            },
            onDismiss = { showPicker = false },
        )
    }
}

/** The default exact-picker position: tomorrow morning. */
private fun defaultPickerTime(): LocalDateTime =
    LocalDateTime
        .now()
        .toLocalDate()
        .plusDays(1)
        .atTime(MORNING_HOUR, 0)

/** Date then time — two steps of the same flow, where picking a date advances to time-of-day. */
@Composable
private fun ExactReminderPicker(
    initial: LocalDateTime,
    onPick: (LocalDateTime) -> Unit,
    onDismiss: () -> Unit,
) {
    // A null date means the date step. Setting it switches this same composable to the time step.
    // ReminderSheet removes the picker from composition when it is hidden, so reopening starts
    // over at the date step.
    var date by remember { mutableStateOf<LocalDate?>(null) }

    when (date) {
        null -> {
            // The initial date is given as midnight-UTC millis. Any local date D becomes D 00:00Z,
            // and confirming decodes it back through UTC to D, whatever the device zone.
            val dateState =
                rememberDatePickerState(
                    initialSelectedDateMillis =
                        initial.toLocalDate().atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli(),
                )
            // OK stays disabled until a date is selected, so date only leaves null holding a real
            // value.
            DatePickerDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(
                        onClick = {
                            date =
                                dateState.selectedDateMillis
                                    ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.of("UTC")).toLocalDate() }
                        },
                        enabled = dateState.selectedDateMillis != null,
                    ) { Text(stringResource(android.R.string.ok)) }
                },
                dismissButton = {
                    TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
                },
            ) { DatePicker(state = dateState) }
        }
        else -> {
            // The clock starts at the initial hour and minute and shows a 12-hour face.
            val timeState =
                rememberTimePickerState(
                    initialHour = initial.hour,
                    initialMinute = initial.minute,
                    is24Hour = false,
                )
            // Confirm joins the chosen date with the picked hour and minute, with seconds at zero.
            // Cancel here calls onDismiss, which closes the whole picker rather than going back to
            // the date step.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(onClick = {
                        val chosen = requireNotNull(date) { "the time step is only reachable with a date" }
                        onPick(LocalDateTime.of(chosen, LocalTime.of(timeState.hour, timeState.minute)))
                    }) {
                        Text(stringResource(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
                },
                title = { Text(stringResource(R.string.picker_time_title)) },
                text = { TimePicker(state = timeState) },
            )
        }
    }
}

/**
 * Shows one chip per rule, and tapping a chip sends its value, with null meaning none. At most one
 * chip is lit. A current value outside the list lights no chip.
 */
@Composable
private fun RecurrenceChips(
    current: String?,
    onPick: (String?) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.padding(vertical = 8.dp),
    ) {
        for ((value, stringRes) in RECURRENCE_RULES) {
            FilterChip(
                selected = (current ?: "") == (value ?: ""),
                onClick = { onPick(value) },
                label = { Text(stringResource(stringRes)) },
            )
        }
    }
}

/** Shared sheet shell: a modal bottom sheet with a title above the content. */
@Composable
fun Sheet(
    @StringRes title: Int,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is chained after the fixed padding with then. This lets LabelSheet add
    // imePadding to the inner column. The title always comes before the content.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            verticalArrangement = verticalArrangement,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .navigationBarsPadding()
                    .then(modifier),
        ) {
            SheetTitle(title)
            content()
        }
    }
}

/** The sheets' shared heading. */
@Composable
fun SheetTitle(
    @StringRes labelRes: Int,
) {
    // The bottom padding separates the heading from the first content row in every sheet.
    Text(
        stringResource(labelRes),
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}

/** Picker times, named rather than magic. */
private const val EVENING_HOUR = 18
/**
 * Used by the tomorrow and next-week presets and by defaultPickerTime. The minutes are always 0.
 */
private const val MORNING_HOUR = 8
