/*
 * Hands a new chat-area horizontal padding value, unchanged, to the preferences manager's matching
 * suspend save call; call it from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveChatAreaHorizontalPadding(
    userPreferences: UserPreferencesManager,
    newValue: Float
) {
    userPreferences.saveChatAreaHorizontalPadding(newValue)
}
