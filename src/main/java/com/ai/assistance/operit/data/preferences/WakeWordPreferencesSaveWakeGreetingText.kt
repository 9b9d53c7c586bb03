/*
 * Returns a suspend action that stores the given wake greeting text under its preferences key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveWakeGreetingText(text: String): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(WakeWordPreferences.KEY_WAKE_GREETING_TEXT, text)
    }
