/*
 * Hands a new AI markdown paragraph-spacing value, unchanged, to the preferences manager's
 * matching suspend save call; call it from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveAiMarkdownParagraphSpacing(
    userPreferences: UserPreferencesManager,
    newValue: Float
) {
    userPreferences.saveAiMarkdownParagraphSpacing(newValue)
}
