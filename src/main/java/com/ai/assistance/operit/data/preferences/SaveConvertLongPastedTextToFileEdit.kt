/*
 * Returns a suspend edit lambda that sets the flag for turning long pasted text into a file.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveConvertLongPastedTextToFileEdit(
    enabled: Boolean,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.CONVERT_LONG_PASTED_TEXT_TO_FILE] = enabled
}
