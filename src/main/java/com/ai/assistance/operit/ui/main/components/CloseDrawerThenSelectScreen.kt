/*
 * Optionally closes the navigation drawer, then hands the chosen screen to the selection callback.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.material3.DrawerState

import com.ai.assistance.operit.ui.main.screens.Screen

internal suspend fun closeDrawerThenSelectScreen(
    shouldCloseBeforeNavigate: Boolean,
    drawerState: DrawerState,
    onScreenSelected: (Screen) -> Unit,
    screen: Screen
) {
    // When false, the screen is selected at once and the drawer is left as it is.
    if (shouldCloseBeforeNavigate) {
        drawerState.close()
    }
    onScreenSelected(screen)
}
