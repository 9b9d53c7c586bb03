/*
 * Stores the given turn count unchanged under the media history user turns key; zero or negative
 * values are written as given.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveMaxMediaHistoryUserTurns(private val turns: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS] = turns
        }
}
