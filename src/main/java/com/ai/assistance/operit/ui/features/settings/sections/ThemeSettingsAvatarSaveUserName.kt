/*
 * Saves the constructor's name input as the global user name when invoked.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

class ThemeSettingsAvatarSaveUserName(
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val globalUserNameInput: String
) {
    suspend operator fun invoke() {
        // The input is passed unchanged, so an empty string makes the same call as
        // ThemeSettingsAvatarSaveSecond.
        displayPreferencesManager.saveDisplaySettings(
            globalUserName = globalUserNameInput
        )
    }
}
