/*
 * Closes the extra-settings popup first, then runs the supplied navigation callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

fun NavigateToUserPreferences(
        showExtraSettingsPopup: MutableState<Boolean>,
        onNavigateToUserPreferences: () -> Unit
) {
    showExtraSettingsPopup.value = false
    onNavigateToUserPreferences()
}
