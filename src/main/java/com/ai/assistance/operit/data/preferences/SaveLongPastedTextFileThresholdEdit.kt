/*
 * Returns a suspend edit lambda that stores the given Int as the long pasted text file threshold.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveLongPastedTextFileThresholdEdit(
    threshold: Int,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.LONG_PASTED_TEXT_FILE_THRESHOLD] = threshold
}
