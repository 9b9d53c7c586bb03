/*
 * Resets display and root settings through the preferences manager, then raises the success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun resetDisplaySettingsAndRoot(displayPreferencesManager: DisplayPreferencesManager, showSaveSuccessMessage: MutableState<Boolean>) {
    resetAllDisplayAndRootSettings(displayPreferencesManager)
    // This runs only after the reset returns, so if the reset throws, the flag stays unchanged.
    showSaveSuccessMessage.value = true
}
