/*
 * Writes the part size to DataStore under PART_SIZE, overwriting it without validation.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.savePartSize(size: Int) {
    context.dataStore.edit { preferences -> preferences[ApiPreferences.PART_SIZE] = size }
}
