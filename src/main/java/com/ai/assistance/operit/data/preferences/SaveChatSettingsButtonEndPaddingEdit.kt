/*
 * Builds a suspend edit lambda that, when invoked, stores the given float as the chat settings
 * button end padding.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveChatSettingsButtonEndPaddingEdit(
    padding: Float,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.CHAT_SETTINGS_BUTTON_END_PADDING] = padding
}
