/*
 * Acts as the Boolean callback for the transparent chat header setting: each new value first goes
 * to the UI callback, then into a request to save it.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class ChatHeaderTransparentInputChangeHandler(
    private val onChatHeaderTransparentInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onChatHeaderTransparentInputChange(enabled)
        // The supplied saver receives this suspend block after the UI callback has already seen
        // the new value.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(chatHeaderTransparent = enabled)
        }
    }
}
