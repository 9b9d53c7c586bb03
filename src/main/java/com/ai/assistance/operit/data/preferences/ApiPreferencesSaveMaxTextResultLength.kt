/*
 * Stores the text result length limit in DataStore exactly as given, with no range check.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.saveMaxTextResultLength(length: Int) {
    context.dataStore.edit { preferences -> preferences[ApiPreferences.MAX_TEXT_RESULT_LENGTH] = length }
}
