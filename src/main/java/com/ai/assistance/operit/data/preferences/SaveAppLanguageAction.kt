/*
 * Stores the given language code under APP_LANGUAGE and replaces any previous code; the string is
 * not validated here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SaveAppLanguageAction(
    private val languageCode: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferencesManager.APP_LANGUAGE] = languageCode
    }
}
