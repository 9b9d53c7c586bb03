/*
 * Runs the user preferences navigation callback, then closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

class UserPreferencesNavigationAction(
    private val onNavigateToUserPreferences: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        onNavigateToUserPreferences()
        // Skipped if navigation throws, so the menu stays open.
        showMenu.value = false
    }
}
