/*
 * Forwards the UI accessibility mode boolean unchanged to
 * UserPreferencesManager.saveUiAccessibilityMode from a suspending call.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

private suspend fun saveUiAccessibilityMode(
    userPreferences: UserPreferencesManager,
    enabled: Boolean
) {
    userPreferences.saveUiAccessibilityMode(enabled)
}
