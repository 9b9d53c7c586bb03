/*
 * Picks the "cursor" chat style: updates the chat style input, then gives the runner a block
 * persisting only chatStyle.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class SetCursorChatStyle(
    private val onChatStyleInputChange: (String) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : () -> Unit {
    override fun invoke() {
        onChatStyleInputChange("cursor")
        saveThemeSettingsWithCharacterCard {
            // Keep this literal equal to the one passed above.
            preferencesManager.saveThemeSettings(chatStyle = "cursor")
        }
    }
}
