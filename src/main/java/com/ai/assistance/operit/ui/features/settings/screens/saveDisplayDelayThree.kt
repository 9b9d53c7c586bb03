/*
 * Suspends while saving a 5000 ms capture delay, passing only that named argument to
 * saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayDelayThree(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(captureDelayMs = 5000)
}
