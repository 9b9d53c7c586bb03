/*
 * Binds the shared back stack and the current-screen, back-navigation and selected-item states
 * into a no-argument action, so a click handler can call navigateToTokenConfig without holding
 * those states.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.screens.Screen

class TokenConfigNavigationAction(
    private val backStack: SnapshotStateList<Screen>,
    private val currentScreenDelegate: MutableState<Screen>,
    private val isNavigatingBackDelegate: MutableState<Boolean>,
    private val selectedItemDelegate: MutableState<NavItem>
) : () -> Unit {
    override fun invoke() {
        navigateToTokenConfig(backStack, currentScreenDelegate, isNavigatingBackDelegate, selectedItemDelegate)
    }
}
