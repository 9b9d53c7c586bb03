/*
 * Saves the enabled flag as showModelInputTokens through saveDisplaySettings, passing only that
 * named argument, and suspends until that call returns.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun saveDisplaySettingOption3(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean
) {
    displayPreferencesManager.saveDisplaySettings(showModelInputTokens = enabled)
}
