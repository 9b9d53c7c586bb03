/*
 * Returns a suspend action that stores the voice call inactivity timeout, in seconds, exactly as
 * passed, with no range check.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveVoiceCallInactivityTimeoutSeconds(
    seconds: Int
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_VOICE_CALL_INACTIVITY_TIMEOUT_SECONDS,
            seconds
        )
    }
