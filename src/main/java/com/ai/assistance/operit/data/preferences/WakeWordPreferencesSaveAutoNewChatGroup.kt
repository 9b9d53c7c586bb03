/*
 * Returns a suspend action that sets the auto-new-chat group string on the MutablePreferences it
 * receives.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveAutoNewChatGroup(group: String): suspend (MutablePreferences) -> Unit =
    { preferences ->
        preferences.set(WakeWordPreferences.KEY_AUTO_NEW_CHAT_GROUP, group)
    }
