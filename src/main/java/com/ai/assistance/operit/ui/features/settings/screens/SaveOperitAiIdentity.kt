/*
 * Stores the fixed software identity "operit_ai", the same call as saveLingshuAiIdentity with
 * another literal.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveOperitAiIdentity(
    userPreferences: UserPreferencesManager
) {
    userPreferences.saveSoftwareIdentity("operit_ai")
}
