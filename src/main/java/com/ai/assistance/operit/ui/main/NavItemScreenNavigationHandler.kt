/*
 * Adapts navigation to a two-argument function type, so a caller holding a screen and a nav item
 * can navigate through the shared back stack and state holders.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.screens.Screen

class NavItemScreenNavigationHandler(
    private val backStack: SnapshotStateList<Screen>,
    private val currentScreenDelegate: MutableState<Screen>,
    private val isNavigatingBackDelegate: MutableState<Boolean>,
    private val selectedItemDelegate: MutableState<NavItem>
) : (Screen, NavItem) -> Unit {
    override fun invoke(screen: Screen, item: NavItem) {
        // Passes true as the final argument, which ScreenNavigationHandler does not pass.
        navigateTo(backStack, currentScreenDelegate, isNavigatingBackDelegate, selectedItemDelegate, screen, true)
    }
}
