/*
 * Saves only the display-enabled flag, passed as the single named argument to saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayEnabledSetting(
    manager: DisplayPreferencesManager,
    enabled: Boolean
) {
    manager.saveDisplaySettings(
        displayEnabled = enabled
    )
}
