/*
 * Callable that selects the "bubble" chat style: it reports the choice to the UI callback, then
 * passes its save to the runner.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class SetBubbleChatStyle(
    private val onChatStyleInputChange: (String) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : () -> Unit {
    override fun invoke() {
        onChatStyleInputChange("bubble")
        // Saving happens only if and when the runner calls this block.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(chatStyle = "bubble")
        }
    }
}
