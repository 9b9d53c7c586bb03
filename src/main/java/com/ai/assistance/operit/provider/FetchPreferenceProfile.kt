/*
 * Reads one preference profile by its id as a single snapshot instead of a live stream.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

suspend fun fetchPreferenceProfile(
    prefs: UserPreferencesManager,
    profileId: String
): PreferenceProfile {
    // first() suspends until the flow emits, then stops collecting and returns that value.
    return prefs.getUserPreferencesFlow(profileId).first()
}
