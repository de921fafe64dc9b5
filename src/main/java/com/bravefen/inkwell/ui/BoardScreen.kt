/*
 * Renders the main note board: a navigation drawer of destinations and labels, a search pill,
 * optional filter, error, update and reminder rows, and a staggered grid of note cards with
 * pull-to-refresh and drag-to-reorder. BoardScreen keeps only transient UI state (drawer,
 * snackbar, filter sheet visibility, pending delete confirmation) and sends every intent upward
 * through its callbacks, while notes, query, filters and sync flags arrive in BoardState and
 * BoardSync. NoteBoard holds a local id order during a drag and shows notes in that order until
 * upstream delivers a new list. The empty, loading and store-unavailable views share TitleAndBody
 * for their text.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bravefen.inkwell.R
import com.bravefen.inkwell.core.Label
import com.bravefen.inkwell.core.Note
import kotlinx.coroutines.launch

/** Outer gutter around the board grid (dp). */
val GUTTER = 12.dp

/** The rounded search-bar pill's corner radius. */
private val SEARCH_RADIUS = 28.dp

/**
 * The board: a grid of note cards with a search bar and a navigation drawer. It renders
 * [state] and reports intents upward.
 */
@Composable
fun BoardScreen(
    state: BoardState,
    onOpen: (Destination) -> Unit,
    onOpenNote: (Note) -> Unit,
    sync: BoardSync,
    onOpenSync: () -> Unit,
    onManageTags: () -> Unit,
    onSearch: (String) -> Unit,
    onFilter: (BoardFilters) -> Unit,
    onReorder: (List<String>) -> Unit,
    onCompose: () -> Unit,
    onToggleItem: (Note, lineIndex: Int, checked: Boolean) -> Unit,
    onNoteAction: (Note, EditorAction) -> Unit,
    update: BoardUpdate?,
    onDismissError: () -> Unit,
) {
    // The drawer starts closed, and opening or closing it suspends, so every toggle below runs in
    // the coroutine scope from the next line.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // The result is used only by tagRecency, together with the labels and notes, to build the
    // recency map the drawer uses to pick which tags to show collapsed.
    val tagViews = rememberTagViews(state.destination)
    // One host instance serves both the Scaffold's snackbar slot and the trash undo flow, so the
    // snackbar shown after a trash is the one the Scaffold draws.
    val snackbarHost = remember { SnackbarHostState() }
    // The note awaiting confirmation of permanent deletion.
    var confirmDelete by remember { mutableStateOf<Note?>(null) }
    // Whether the filter sheet is open.
    var showFilters by remember { mutableStateOf(false) }

    // Resolved here: the callbacks below can't call stringResource.
    val trashedMessage = stringResource(R.string.board_trashed)
    val undoLabel = stringResource(R.string.board_undo)
    // Every card action is forwarded unchanged, and Trash also starts an undo snackbar. The lambda
    // is remembered on its four inputs, so cards get the same callback until one of them changes.
    val onCardAction: (Note, EditorAction) -> Unit =
        remember(onNoteAction, scope, trashedMessage, undoLabel) {
            { note, action ->
                onNoteAction(note, action)
                // A trashed note gets an undo snackbar.
                if (action == EditorAction.Trash) scope.launch {
                    // showSnackbar suspends until the snackbar times out, is dismissed or its
                    // action is tapped. The coroutine belongs to the composition's scope, so if
                    // the screen leaves composition first, it is cancelled and no restore is sent.
                    val undid = snackbarHost.showSnackbar(
                        trashedMessage,
                        undoLabel,
                        duration = SnackbarDuration.Short,
                    )
                    // Only a tap on the undo action restores the note; a timeout or dismissal
                    // leaves it in the trash. The restore goes straight to onNoteAction, not back
                    // through this wrapper, so it never raises a second snackbar.
                    if (undid == SnackbarResult.ActionPerformed) {
                        onNoteAction(note, EditorAction.Restore)
                    }
                }
            }
        }

    // The drawer wraps the whole Scaffold. Each drawer callback first reports its intent upward
    // and then closes the drawer, and the recency map is rebuilt on every recomposition from the
    // current labels and notes.
    ModalNavigationDrawer(
        drawerContent = {
            NavigationDrawer(
                current = state.destination,
                labels = state.labels,
                recency = tagRecency(state.labels, state.notes, tagViews),
                syncSummary = sync.summary,
                onOpen = { target ->
                    onOpen(target)
                    scope.launch { drawerState.close() }
                },
                onOpenSync = {
                    onOpenSync()
                    scope.launch { drawerState.close() }
                },
                onManageTags = {
                    onManageTags()
                    scope.launch { drawerState.close() }
                },
            )
        },
        drawerState = drawerState,
    ) {
        // The Scaffold supplies the snackbar slot and the compose button, and its inner padding is
        // applied to the column so content clears the system bars and the keyboard.
        Scaffold(
            // The IME counts: the search bar stays clear of the keyboard.
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets.union(WindowInsets.ime),
            snackbarHost = { SnackbarHost(snackbarHost) },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = onCompose,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ) {
                    Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.compose_open))
                }
            },
        ) { innerPadding ->
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                // The field is controlled from upstream: each keystroke goes to onSearch, and the
                // text shown is whatever state.query comes back as.
                SearchBar(
                    query = state.query,
                    onQueryChange = onSearch,
                    onMenu = { scope.launch { drawerState.open() } },
                )
                // The row appears only when the state allows filtering. Clearing sends a default
                // BoardFilters rather than a separate reset intent.
                if (state.filterable) {
                    FilterRow(
                        filters = state.filters,
                        onOpen = { showFilters = true },
                        onClear = { onFilter(BoardFilters()) },
                    )
                }
                // Board errors and sync errors have separate banners and separate dismiss
                // callbacks, so both can show at once, board error first.
                state.error?.let { ErrorBanner(it, onDismissError) }
                sync.error?.let { ErrorBanner(it, onDismiss = sync.onDismissError) }
                // The update banner appears only while an update is on offer, and every action it
                // takes is delegated to the BoardUpdate object.
                update?.let {
                    UpdateBanner(
                        version = it.version,
                        busy = it.busy,
                        onInstall = it.onInstall,
                        onDismiss = it.onDismiss,
                    )
                }
                if (state.destination == Destination.Reminders) {
                    ReminderNotice()
                }
                // The refresh state lives in this column's composition. Pulling is disabled while
                // the board loads or when sync cannot refresh, but the indicator still reflects
                // sync.refreshing.
                val pullToRefresh = rememberPullToRefreshState()
                // Pull down from the top to refresh, when sync can refresh and the board
                // isn't loading.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pullToRefresh(
                            isRefreshing = sync.refreshing,
                            state = pullToRefresh,
                            enabled = sync.canRefresh && !state.loading,
                            onRefresh = sync.onRefresh,
                        ),
                ) {
                    // Order matters: loading is checked before emptiness, so a list that is empty
                    // only because it hasn't loaded yet shows the spinner, not the empty-state
                    // text.
                    when {
                        state.loading -> LoadingBoard()
                        state.notes.isEmpty() -> EmptyBoard(state)
                        else -> NoteBoard(
                            notes = state.notes,
                            onOpenNote = onOpenNote,
                            onToggleItem = onToggleItem,
                            onNoteAction = onCardAction,
                            onConfirmDelete = { confirmDelete = it },
                            reorderable = state.reorderable,
                            marksArchived = state.marksArchived,
                            onReorder = onReorder,
                        )
                    }
                    // The indicator is drawn after the content in the same Box, so it sits on top
                    // of the grid, anchored at the top centre.
                    PullToRefreshDefaults.Indicator(
                        state = pullToRefresh,
                        isRefreshing = sync.refreshing,
                        modifier = Modifier.align(Alignment.TopCenter),
                    )
                }
            }
        }
        // The sheet is composed over the whole drawer, not inside the Scaffold. Each change goes
        // straight to onFilter, and the sheet closes only through its own dismiss.
        if (showFilters) {
            FilterSheet(
                filters = state.filters,
                labels = state.labels,
                onChange = onFilter,
                onDismiss = { showFilters = false },
            )
        }
        // A card asks for confirmation by setting confirmDelete. Confirming clears it before
        // reporting DeleteForever, so the dialog goes away, and that action bypasses onCardAction,
        // so no undo snackbar follows.
        confirmDelete?.let { note ->
            ConfirmDeleteDialog(
                onConfirm = {
                    confirmDelete = null
                    onNoteAction(note, EditorAction.DeleteForever)
                },
                onDismiss = { confirmDelete = null },
            )
        }
    }
}

/**
 * The search bar: a pill holding the drawer's menu button and a text field that filters the
 * board as you type.
 */
@Composable
private fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onMenu: () -> Unit,
) {
    // A flat, full-width pill inset by the board gutter, so its edges line up with the grid below.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = GUTTER, vertical = 8.dp),
        // A pill, not a rectangle.
        shape = RoundedCornerShape(SEARCH_RADIUS),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The menu button only asks the caller to open the drawer; the drawer state is owned
            // by BoardScreen.
            IconButton(onClick = onMenu) {
                Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.nav_open))
            }
            // With weight 1f the field takes all the width left between the menu button and the
            // trailing icon.
            PlainTextField(
                query,
                onQueryChange,
                Modifier.weight(1f),
                R.string.search_hint,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                // Search runs as the query changes; the IME action is a no-op.
                keyboardActions = KeyboardActions(onSearch = {}),
            )
            // The trailing slot shows a clear button while there is text and a decorative search
            // icon otherwise. Clearing sends an empty string through the same onQueryChange, so it
            // follows the same path as typing.
            if (query.isNotEmpty()) {
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.search_clear))
                }
            } else {
                // The description is null, so accessibility services skip this icon, and it has no
                // click handler.
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(end = 12.dp),
                )
            }
        }
    }
}

/** The navigation drawer: the built-in destinations, the settings item, and the user's labels. */
@Composable
private fun NavigationDrawer(
    current: Destination,
    labels: List<Label>,
    recency: Map<String, Long>,
    syncSummary: String?,
    onOpen: (Destination) -> Unit,
    onOpenSync: () -> Unit,
    onManageTags: () -> Unit,
) {
    // Collapsed, the drawer shows the most recent tags; expanded, all of them.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Collapsed, recentTags chooses from the labels by recency; a label with no entry in the
    // recency map is passed 0L. The expanded flag is saveable, so it survives configuration
    // changes.
    val visible = if (expanded) labels else recentTags(
        tags = labels,
        latest = { recency[it.id] ?: 0L },
        name = { it.name },
    )
    ModalDrawerSheet {
        // The whole drawer scrolls, so nothing at the bottom is clipped on short screens.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // The app name heads the drawer and is not clickable.
            Text(
                stringResource(R.string.app_name),
                modifier = Modifier.padding(start = 28.dp, top = 24.dp, bottom = 16.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            // The built-in destinations come in two groups, Notes and Reminders, then Archive and
            // Trash after a divider, and each row is selected when it equals the current
            // destination.
            listOf(Destination.Notes, Destination.Reminders).forEach { target ->
                DrawerRow(target, current, onOpen)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp, horizontal = 16.dp))
            listOf(Destination.Archive, Destination.Trash).forEach { target ->
                DrawerRow(target, current, onOpen)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp, horizontal = 16.dp))
            // The settings item is never shown as selected. Its click calls onOpenSync, and the
            // badge lambda is built only when there is a summary, so a null summary leaves the
            // badge slot empty.
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.sync_title)) },
                selected = false,
                onClick = onOpenSync,
                modifier = Modifier.padding(horizontal = 12.dp),
                // The sync summary rides along as the item's badge.
                badge = syncSummary?.let {
                    {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                },
            )
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp, horizontal = 16.dp))
            // The labels heading takes the remaining width, pushing the tag manager button to the
            // end of the row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 16.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.nav_labels),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Opens the tag manager.
                IconButton(onClick = onManageTags) {
                    Icon(
                        Icons.Filled.Settings,
                        contentDescription = stringResource(R.string.tags_manage),
                    )
                }
            }
            // Each visible label becomes a WithLabel destination built from its id and name, and
            // is highlighted when it equals the current destination.
            for (label in visible) {
                DrawerRow(Destination.WithLabel(label.id, label.name), current, onOpen)
            }
            // The toggle appears only with more than DRAWER_TAGS labels: with 6 labels it reads
            // "show all" with 6 as its format argument, and once expanded it offers to show fewer.
            if (labels.size > DRAWER_TAGS) {
                NavigationDrawerItem(
                    label = {
                        Text(
                            text = if (expanded) stringResource(R.string.tags_show_fewer)
                            else stringResource(R.string.tags_show_all, labels.size),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                    selected = false,
                    onClick = { expanded = !expanded },
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        }
    }
}

/** Past this many tags, the drawer offers to show them all. */
private const val DRAWER_TAGS = 5

/** The display name of a destination. */
@Composable
private fun title(destination: Destination): String = when (destination) {
    // Built-in destinations take localized names from resources, while a label destination shows
    // its stored name as is.
    Destination.Notes -> stringResource(R.string.nav_notes)
    Destination.Reminders -> stringResource(R.string.nav_reminders)
    Destination.Archive -> stringResource(R.string.nav_archive)
    Destination.Trash -> stringResource(R.string.nav_trash)
    is Destination.WithLabel -> destination.name
}

/**
 * One drawer entry: selected when it equals the current destination, and a click reports that
 * destination to onOpen.
 */
@Composable
private fun DrawerRow(
    destination: Destination,
    current: Destination,
    onOpen: (Destination) -> Unit,
) {
    NavigationDrawerItem(
        label = { Text(title(destination)) },
        selected = destination == current,
        onClick = { onOpen(destination) },
        modifier = Modifier.padding(horizontal = 12.dp),
    )
}

/**
 * The note board: a staggered grid of note cards. In a reorderable view, long-pressing a card
 * and dragging it rearranges the grid; the new order goes to [onReorder] on release.
 */
@Composable
private fun NoteBoard(
    notes: List<Note>,
    onOpenNote: (Note) -> Unit,
    onToggleItem: (Note, lineIndex: Int, checked: Boolean) -> Unit,
    onNoteAction: (Note, EditorAction) -> Unit,
    onConfirmDelete: (Note) -> Unit,
    reorderable: Boolean,
    marksArchived: Boolean,
    onReorder: (List<String>) -> Unit,
) {
    // Card columns: 2 on a phone, 3 from 1024dp, 4 from 1280dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The column count comes from the screen width in the configuration, not the grid's own width:
    // for example 1100dp gives 3 columns, 800dp gives 2 and 1280dp gives 4.
    val columns = when {
        screenWidth >= 1280.dp -> 4
        screenWidth >= 1024.dp -> 3
        else -> 2
    }

    // cards is shared with every NoteCard and with the drag gesture, which reads a card's topLeft
    // by id. origin holds the grid's layout coordinates, refreshed on every positioning pass. Both
    // are remembered so they outlast recompositions.
    val cards = remember { CardBounds() }
    val origin = remember { GridOrigin() }
    // Null when no drag is in progress; otherwise it carries the dragged id and the pointer
    // positions the move logic reads.
    val dragState = remember { mutableStateOf<CardDrag?>(null) }
    var drag by dragState
    // The order being dragged, as ids. Null when no local order is pending.
    var dragOrder by remember { mutableStateOf<List<String>?>(null) }
    // Read at gesture time, not composition time: the gesture handlers outlive the
    // recomposition that created them.
    val latestList by rememberUpdatedState(notes)
    // Like latestList, this keeps the drag's end handler calling the newest onReorder rather than
    // the one captured at gesture start.
    val latestReorder by rememberUpdatedState(onReorder)
    // A new list from upstream ends any pending local order.
    LaunchedEffect(notes) { dragOrder = null }
    // Derived, so the move stream invalidates cards only when the dragged id changes.
    val activeDragId = remember { derivedStateOf { drag?.id } }
    // While an order is pending, show the notes in that order.
    val notesById = notes.associateBy { it.id }
    // mapNotNull drops ids no longer present in the current notes, so a stale order cannot fail.
    // For example, order [b, a, c] with notes a, b and c displays b, a, c, while notes not in the
    // order are left out until it is cleared.
    val displayed = dragOrder?.mapNotNull(notesById::get) ?: notes
    // Fixed columns: every column has equal width, and cards fill them in staggered fashion.
    val gridCells = StaggeredGridCells.Fixed(columns)
    // At drag start, the current ids are snapshotted as the pending order and the card's top-left
    // is recorded, falling back to the pointer position when its bounds aren't known yet. Each
    // move updates at and recomputes the order through moved, keeping the old order if that yields
    // null. toRoot maps points to root coordinates, and returns them unchanged until the grid has
    // been positioned.
    LazyVerticalStaggeredGrid(
        columns = gridCells,
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { origin.coords = it }
            .dragToReorder(
                enabled = reorderable,
                bounds = cards,
                toRoot = { origin.coords?.localToRoot(it) ?: it },
                carrier = CardCarrier(
                    onStart = { id, root ->
                        val card = cards.get(id)
                        drag = CardDrag(id, root, root, card?.topLeft ?: root)
                        dragOrder = latestList.map { it.id }
                    },
                    onMove = { root ->
                        drag = drag?.copy(at = root)
                        dragOrder = drag?.let { moved(dragOrder, it, cards, latestList) } ?: dragOrder
                    },
                    onEnd = {
                        val order = dragOrder
                        drag = null
                        // A drag that moved nothing writes nothing.
                        if (order != null && order != latestList.map { it.id }) {
                            // dragOrder is not cleared here: the grid keeps showing the dropped
                            // order until upstream sends a new notes list, which resets it through
                            // the LaunchedEffect.
                            latestReorder(order)
                        }
                    },
                ),
            ),
        contentPadding = PaddingValues(start = GUTTER, end = GUTTER, top = 4.dp, bottom = 88.dp),
        verticalItemSpacing = 8.dp,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Cards are keyed by note id, so each keeps its own state and moves with its note when the
        // order changes. Every card also receives the id being dragged, or null when none is.
        items(displayed.size, key = { displayed[it].id }) { index ->
            NoteBoardItem(
                items = displayed,
                bounds = cards,
                carriedId = activeDragId,
                drag = dragState,
                onOpenNote = onOpenNote,
                onToggleItem = onToggleItem,
                onNoteAction = onNoteAction,
                onConfirmDelete = onConfirmDelete,
                marksArchived = marksArchived,
            ).run { Content(index) }
        }
    }
}

/** What to show when the board has no cards, worded for the current view. */
@Composable
private fun EmptyBoard(state: BoardState) {
    // Branch order decides the wording: an active search wins over everything, filters count only
    // in the Notes view, and a search in Trash still shows the search text, not the trash text.
    val (title, body) = when {
        state.searching -> stringResource(R.string.empty_search_title) to stringResource(R.string.empty_search_body, state.query)
        // Filters can empty the board just as a search can.
        state.destination == Destination.Notes && state.filters.count > 0 ->
            stringResource(R.string.empty_filtered_title) to stringResource(R.string.empty_filtered_body)
        state.destination == Destination.Trash -> stringResource(R.string.empty_trash_title) to stringResource(R.string.empty_trash_body)
        state.destination == Destination.Archive -> stringResource(R.string.empty_archive_title) to stringResource(R.string.empty_archive_body)
        state.destination == Destination.Reminders -> stringResource(R.string.empty_reminders_title) to stringResource(R.string.empty_reminders_body)
        // Labels and plain Notes.
        else -> stringResource(R.string.board_empty_title) to stringResource(R.string.board_empty_body)
    }
    // A lazy list, so the board's pull-to-refresh still receives scroll from the empty state.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is the list's single item, centred by the list's arrangement.
        item {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                TitleAndBody(title, body)
            }
        }
    }
}

/** Shown while the notes load. */
@Composable
private fun LoadingBoard() {
    // A fixed-size spinner centred in the board area; nothing else is drawn while loading.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
    }
}

/**
 * Shown in place of the board when the note store is unavailable; [reason], when given,
 * replaces the default body text.
 */
@Composable
fun StoreUnavailableScreen(reason: String?) {
    // Only the body varies: a non-null reason replaces the default text, while the title is always
    // the same.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TitleAndBody(stringResource(R.string.store_unavailable_title), reason ?: stringResource(R.string.store_unavailable_body))
    }
}

/**
 * The title, gap and body are emitted straight into the caller's layout with no container of their
 * own, which is why both callers wrap it in a Column.
 */
@Composable
private fun TitleAndBody(title: String, body: String) {
    Text(title, style = MaterialTheme.typography.titleMedium)
    // An 8dp gap separates the title from the body text.
    Spacer(Modifier.height(8.dp))
    Text(
        body,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
