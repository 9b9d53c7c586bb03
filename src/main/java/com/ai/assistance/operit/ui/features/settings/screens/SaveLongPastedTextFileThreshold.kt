/*
 * Saves the long-pasted-text file threshold, accepting a Float but storing an Int.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveLongPastedTextFileThreshold(
    userPreferences: UserPreferencesManager,
    threshold: Float
) {
    // toInt truncates toward zero, so 1999.9f is stored as 1999.
    userPreferences.saveLongPastedTextFileThreshold(threshold.toInt())
}
