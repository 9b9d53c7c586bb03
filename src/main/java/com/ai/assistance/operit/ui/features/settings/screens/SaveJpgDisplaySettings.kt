/*
 * Sets the stored screenshot format to the fixed value "JPG", passing no other display setting.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveJpgDisplaySettings(manager: DisplayPreferencesManager) {
    manager.saveDisplaySettings(screenshotFormat = "JPG")
}
