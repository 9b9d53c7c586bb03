/*
 * Suspends while saving a 3000 ms capture delay, passing only that named argument to
 * saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayDelayTwo(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(captureDelayMs = 3000)
}
