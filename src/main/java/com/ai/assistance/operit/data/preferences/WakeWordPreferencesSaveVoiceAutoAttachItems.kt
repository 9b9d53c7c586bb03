/*
 * Returns a suspend action writing the raw auto-attach items string unchanged; no parsing of its
 * contents happens here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveVoiceAutoAttachItems(
    raw: String
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_VOICE_AUTO_ATTACH_ITEMS_JSON,
            raw
        )
    }
