/*
 * Adapts navigation to a one-argument function type: each call hands navigateTo the shared back
 * stack, the current-screen, back-navigation and selected-item states, and the target screen.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.screens.Screen

class ScreenNavigationHandler(
    private val backStack: SnapshotStateList<Screen>,
    private val currentScreenDelegate: MutableState<Screen>,
    private val isNavigatingBackDelegate: MutableState<Boolean>,
    private val selectedItemDelegate: MutableState<NavItem>
) : (Screen) -> Unit {
    override fun invoke(screen: Screen) {
        // No trailing flag is passed here.
        navigateTo(backStack, currentScreenDelegate, isNavigatingBackDelegate, selectedItemDelegate, screen)
    }
}
