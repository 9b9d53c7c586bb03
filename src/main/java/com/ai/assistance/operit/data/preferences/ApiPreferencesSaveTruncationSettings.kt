/*
 * Saves three truncation limits together: maximum file size in bytes, part size and maximum text
 * result length.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.saveTruncationSettings(
    maxFileSizeBytes: Int,
    partSize: Int,
    maxTextResultLength: Int
) {
    // A single edit call writes all three keys in one transaction, so readers never see only some
    // of them updated.
    context.dataStore.edit { preferences ->
        preferences[ApiPreferences.MAX_FILE_SIZE_BYTES] = maxFileSizeBytes
        preferences[ApiPreferences.PART_SIZE] = partSize
        preferences[ApiPreferences.MAX_TEXT_RESULT_LENGTH] = maxTextResultLength
    }
}
