/*
 * Returns a suspend action that stores the wake phrase string under its key in MutablePreferences.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveWakePhrase(phrase: String): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(WakeWordPreferences.KEY_WAKE_PHRASE, phrase)
    }
