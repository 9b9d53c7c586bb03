package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

/** Saves whether long pasted text is converted to a file */
internal suspend fun saveConvertLongPastedTextToFile(
    userPreferencesManager: UserPreferencesManager,
    enabled: Boolean
) {
    // Suspends until the manager's save returns, so callers need a coroutine.
    userPreferencesManager.saveConvertLongPastedTextToFile(enabled)
}
