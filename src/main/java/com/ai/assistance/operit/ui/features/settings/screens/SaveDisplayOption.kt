/*
 * Persists the thinking-guidance display switch by passing the boolean as the only named setting
 * to saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

private suspend fun saveDisplayOption(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean
) {
    displayPreferencesManager.saveDisplaySettings(ThinkingGuidanceEnabled = enabled)
}
