/*
 * Suspends while saving a 10000 ms capture delay, passing only that named argument to
 * saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayDelayFour(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(captureDelayMs = 10000)
}
