/*
 * Returns a suspend action that sets the wake greeting flag; calling this function alone changes
 * nothing until the action runs.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveWakeGreetingEnabled(
    enabled: Boolean
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_WAKE_GREETING_ENABLED,
            enabled
        )
    }
