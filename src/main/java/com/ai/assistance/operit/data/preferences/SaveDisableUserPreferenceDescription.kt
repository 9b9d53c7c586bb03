/*
 * Writes the given flag to the preferences key for disabling the user preference description when
 * invoked, overwriting any previously stored value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveDisableUserPreferenceDescription(private val isDisabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            preferences[ApiPreferences.DISABLE_USER_PREFERENCE_DESCRIPTION] = isDisabled
        }
}
