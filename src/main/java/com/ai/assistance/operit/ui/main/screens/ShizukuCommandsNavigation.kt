/*
 * Combines two callbacks into one no-argument action that first opens the ShizukuCommands screen
 * and then selects the matching ShizukuCommands navigation item.
 */
package com.ai.assistance.operit.ui.main.screens

import com.ai.assistance.operit.ui.common.NavItem

internal class ShizukuCommandsNavigation(
    private val navigateTo: (Screen) -> Unit,
    private val updateNavItem: (NavItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateTo(Screen.ShizukuCommands)
        updateNavItem(NavItem.ShizukuCommands)
    }
}
