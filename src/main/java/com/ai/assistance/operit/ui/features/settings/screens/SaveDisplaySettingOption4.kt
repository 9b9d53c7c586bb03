/*
 * Saves the enabled flag as showModelOutputTokens through saveDisplaySettings, passing only that
 * named argument, and suspends until that call returns.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun saveDisplaySettingOption4(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean
) {
    displayPreferencesManager.saveDisplaySettings(showModelOutputTokens = enabled)
}
