/*
 * Returns a suspend action that stores the raw personal wake templates string as given, without
 * parsing or checking it.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun savePersonalWakeTemplates(
    raw: String
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_PERSONAL_WAKE_TEMPLATES_JSON,
            raw
        )
    }
