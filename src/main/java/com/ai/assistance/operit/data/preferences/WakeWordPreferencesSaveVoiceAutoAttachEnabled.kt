/*
 * Captures the voice auto-attach flag and returns a suspend action that writes it into the
 * MutablePreferences passed in.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveVoiceAutoAttachEnabled(
    enabled: Boolean
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_VOICE_AUTO_ATTACH_ENABLED,
            enabled
        )
    }
