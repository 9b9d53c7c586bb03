/*
 * Hands a new chat settings button end padding value, unchanged, to the preferences manager's
 * matching suspend save call; call it from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveChatSettingsButtonEndPadding(
    userPreferences: UserPreferencesManager,
    newValue: Float
) {
    userPreferences.saveChatSettingsButtonEndPadding(newValue)
}
