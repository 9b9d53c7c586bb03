/*
 * Stores the given turn count unchanged under the image history user turns key; zero or negative
 * values are written as given.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveMaxImageHistoryUserTurns(private val turns: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.MAX_IMAGE_HISTORY_USER_TURNS] = turns
        }
}
