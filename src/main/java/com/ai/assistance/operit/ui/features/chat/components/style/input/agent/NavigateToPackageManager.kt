/*
 * Closes the extra-settings popup first, then runs the supplied navigation callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

fun NavigateToPackageManager(
        showExtraSettingsPopup: MutableState<Boolean>,
        onNavigateToPackageManager: () -> Unit
) {
    showExtraSettingsPopup.value = false
    onNavigateToPackageManager()
}
