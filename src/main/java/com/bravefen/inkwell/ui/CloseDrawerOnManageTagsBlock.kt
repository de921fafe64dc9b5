/*
 * Suspending block that closes the drawer through DrawerState, ignoring the coroutine scope it is
 * launched with.
 */
package com.bravefen.inkwell.ui

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

private class CloseDrawerOnManageTagsBlock(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
