/*
 * Returns a suspend edit lambda; nothing is stored until it runs and sets the chat area horizontal
 * padding.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveChatAreaHorizontalPaddingEdit(
    padding: Float,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.CHAT_AREA_HORIZONTAL_PADDING] = padding
}
