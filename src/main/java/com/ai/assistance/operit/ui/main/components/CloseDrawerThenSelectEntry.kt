/*
 * Optionally closes the navigation drawer, then hands the chosen entry to the selection callback.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.material3.DrawerState

import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec

internal suspend fun closeDrawerThenSelectEntry(
    shouldCloseBeforeNavigate: Boolean,
    drawerState: DrawerState,
    onNavigationEntrySelected: (NavigationEntrySpec) -> Unit,
    entry: NavigationEntrySpec
) {
    if (shouldCloseBeforeNavigate) {
        // close() suspends until the drawer finishes closing, so navigation starts only after the
        // drawer is shut.
        drawerState.close()
    }
    onNavigationEntrySelected(entry)
}
