/*
 * Hands a new AI markdown letter-spacing value, unchanged, to the preferences manager's matching
 * suspend save call; call it from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveAiMarkdownLetterSpacing(
    userPreferences: UserPreferencesManager,
    newValue: Float
) {
    userPreferences.saveAiMarkdownLetterSpacing(newValue)
}
