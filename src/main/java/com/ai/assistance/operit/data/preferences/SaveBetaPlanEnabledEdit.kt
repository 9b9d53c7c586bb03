/*
 * Returns a suspend edit lambda that writes the given beta plan flag into the MutablePreferences
 * it receives.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveBetaPlanEnabledEdit(
    enabled: Boolean,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.KEY_BETA_PLAN_ENABLED] = enabled
}
