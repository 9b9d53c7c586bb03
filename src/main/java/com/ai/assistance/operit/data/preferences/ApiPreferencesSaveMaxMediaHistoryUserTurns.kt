/*
 * Writes the turn count to DataStore under its key, replacing any earlier value with no range
 * check.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

internal suspend fun ApiPreferences.saveMaxMediaHistoryUserTurns(turns: Int) {
    context.dataStore.edit { preferences -> preferences[ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS] = turns }
}
