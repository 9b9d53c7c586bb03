/*
 * Clears the two chat padding keys and the three AI markdown spacing keys, so later reads find no
 * stored value for them. Removing a key that is absent changes nothing.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

object ResetLayoutSettingsAction : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(UserPreferencesManager.CHAT_SETTINGS_BUTTON_END_PADDING)
        preferences.remove(UserPreferencesManager.CHAT_AREA_HORIZONTAL_PADDING)
        preferences.remove(UserPreferencesManager.AI_MARKDOWN_LINE_HEIGHT_MULTIPLIER)
        preferences.remove(UserPreferencesManager.AI_MARKDOWN_LETTER_SPACING)
        preferences.remove(UserPreferencesManager.AI_MARKDOWN_PARAGRAPH_SPACING)
    }
}
