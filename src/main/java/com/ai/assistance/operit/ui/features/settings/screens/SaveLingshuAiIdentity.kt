/*
 * Stores the fixed software identity "lingshu_ai"; callers pass only the preferences manager, no
 * value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveLingshuAiIdentity(
    userPreferences: UserPreferencesManager
) {
    userPreferences.saveSoftwareIdentity("lingshu_ai")
}
