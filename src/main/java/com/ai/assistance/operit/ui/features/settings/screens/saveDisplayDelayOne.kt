/*
 * Suspends while saving a 1500 ms capture delay, passing only that named argument to
 * saveDisplaySettings.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayDelayOne(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(captureDelayMs = 1500)
}
