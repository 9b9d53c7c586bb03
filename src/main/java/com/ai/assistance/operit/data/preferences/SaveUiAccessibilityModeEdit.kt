/*
 * Returns a suspend edit lambda that writes the given UI accessibility mode flag when invoked.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveUiAccessibilityModeEdit(
    enabled: Boolean
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.KEY_UI_ACCESSIBILITY_MODE] = enabled
}
