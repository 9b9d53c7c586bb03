/*
 * Builds a suspend edit action that stores the always-listening flag; nothing is written until the
 * action runs.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveAlwaysListeningEnabled(enabled: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(WakeWordPreferences.KEY_ALWAYS_LISTENING_ENABLED, enabled)
    }
