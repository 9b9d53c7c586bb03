/*
 * Writes fixed default values for the file size, part size, text result length and history turn
 * limits into the given preferences.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.resetTruncationSettings(preferences: MutablePreferences) {
    // Any earlier values under these five keys are overwritten.
    preferences[ApiPreferences.MAX_FILE_SIZE_BYTES] = 32000
    preferences[ApiPreferences.PART_SIZE] = 200
    preferences[ApiPreferences.MAX_TEXT_RESULT_LENGTH] = 5000
    preferences[ApiPreferences.MAX_IMAGE_HISTORY_USER_TURNS] = 2
    preferences[ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS] = 1
}
