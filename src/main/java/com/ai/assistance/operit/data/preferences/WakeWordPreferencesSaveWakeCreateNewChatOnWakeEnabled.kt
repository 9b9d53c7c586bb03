/*
 * Returns a suspend action that records whether a new chat is created on wake; the flag is fixed
 * at call time.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveWakeCreateNewChatOnWakeEnabled(
    enabled: Boolean
): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(
            WakeWordPreferences.KEY_WAKE_CREATE_NEW_CHAT_ON_WAKE_ENABLED,
            enabled
        )
    }
