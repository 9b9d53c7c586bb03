package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

/**
 * Shares its name with other saveDisplayOption functions; private keeps each file-local.
 */
private suspend fun saveDisplayOption(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean
) {
    // Only the ThinkingChainEnabled argument is passed, by name, from this toggle.
    displayPreferencesManager.saveDisplaySettings(ThinkingChainEnabled = enabled)
}
