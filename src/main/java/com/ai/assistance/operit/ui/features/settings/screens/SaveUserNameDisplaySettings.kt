/*
 * Reads the current value of a Compose input state and saves it as the global user name, passing
 * no other display setting.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveUserNameDisplaySettings(
    manager: DisplayPreferencesManager,
    userNameInput: MutableState<String>
) {
    manager.saveDisplaySettings(
        globalUserName = userNameInput.value
    )
}
