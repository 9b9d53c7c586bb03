/*
 * Saves the glass effect choice as the display setting, then flags success for the UI.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun saveDisplaySettingsAction(displayPreferencesManager: DisplayPreferencesManager, useGlassEffect: Boolean, showSaveSuccessMessage: MutableState<Boolean>) {
    displayPreferencesManager.saveDisplaySettings(useGlassEffect = useGlassEffect)
    // This runs only after saveDisplaySettings returns, so a thrown failure leaves the flag as it
    // was.
    showSaveSuccessMessage.value = true
}
