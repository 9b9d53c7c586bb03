/*
 * Suspends while saving the export format as the literal "PNG", passing only that named argument.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayFormatPng(displayPreferencesManager: DisplayPreferencesManager) {
    displayPreferencesManager.saveDisplaySettings(exportFormat = "PNG")
}
