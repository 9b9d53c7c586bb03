/*
 * Saves the thinking quality level integer to DataStore as given; no bounds are enforced here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.saveThinkingQualityLevel(level: Int) {
    context.dataStore.edit { preferences -> preferences[ApiPreferences.THINKING_QUALITY_LEVEL] = level }
}
