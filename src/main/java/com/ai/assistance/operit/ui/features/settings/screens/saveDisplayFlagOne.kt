/*
 * Forwards the caller's enabled value as showProblemTextBox, the only named argument given to
 * saveDisplaySettings, from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayFlagOne(displayPreferencesManager: DisplayPreferencesManager, enabled: Boolean) {
    displayPreferencesManager.saveDisplaySettings(showProblemTextBox = enabled)
}
