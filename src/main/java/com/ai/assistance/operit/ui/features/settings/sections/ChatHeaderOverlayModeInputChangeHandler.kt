/*
 * Acts as the Boolean callback for the chat header overlay mode setting: each new value first goes
 * to the UI callback, then into a request to save it.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class ChatHeaderOverlayModeInputChangeHandler(
    private val onChatHeaderOverlayModeInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onChatHeaderOverlayModeInputChange(enabled)
        // Running this suspend save block is left to the supplied saver, which gets it only after
        // the UI update above.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(chatHeaderOverlayMode = enabled)
        }
    }
}
