/*
 * Suspends while saving a 20000 ms capture delay, passing only that named argument to
 * saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayDelayFive(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(captureDelayMs = 20000)
}
