/*
 * Writes the given profile id under the active-profile key of a preferences edit, replacing any
 * earlier value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setActiveProfile2(profileId: String) {
    this[UserPreferencesManager.ACTIVE_PROFILE_ID] = profileId
}
