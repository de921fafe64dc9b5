/*
 * Turns the host lifecycle's start and stop events into callbacks. ForegroundTransitions registers
 * one observer on the current lifecycle owner and forwards ON_START and ON_STOP to the latest
 * lambdas. OnEachForeground records each start in a remembered flag and runs its action once the
 * flag and readiness are both true.
 */
package com.bravefen.inkwell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Observes the host lifecycle and routes two transitions:
 *
 *  - [onForeground] — fires on `ON_START`.
 *  - [onBackground] — fires on `ON_STOP`.
 *
 * Other lifecycle events are no-ops. The lambdas are captured via
 * [rememberUpdatedState], so passing a fresh lambda each recomposition takes
 * effect without re-registering the observer.
 */
@Composable
fun ForegroundTransitions(
    onForeground: () -> Unit = {},
    onBackground: () -> Unit = {},
) {
    val onForegroundState = rememberUpdatedState(onForeground)
    val onBackgroundState = rememberUpdatedState(onBackground)
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the owner, so a new owner disposes the old observer and registers on the new one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> onForegroundState.value()
                Lifecycle.Event.ON_STOP -> onBackgroundState.value()
                else -> {} // ignored
            }
        }
        // Adding an observer replays events up to the current state, so registering while already
        // started delivers ON_START at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

/**
 * Runs [act] once after each foreground entry, as soon as [ready] holds;
 * [onBackground] runs on `ON_STOP`.
 *
 * The `wantedResume` flag is set on every `ON_START` and cleared when [act]
 * runs, so a foreground entry that happens while not [ready] is acted on once
 * [ready] becomes true.
 */
@Composable
fun OnEachForeground(
    ready: Boolean,
    onBackground: () -> Unit = {},
    act: () -> Unit,
) {
    val wantedResume = remember { mutableStateOf(false) }
    ForegroundTransitions(
        onForeground = { wantedResume.value = true },
        onBackground = onBackground,
    )
    // Restarts whenever the flag or ready changes; clearing the flag first makes the restart it
    // causes see false, so act runs once per start.
    LaunchedEffect(wantedResume.value, ready) {
        if (wantedResume.value && ready) {
            wantedResume.value = false
            act()
        }
    }
}
