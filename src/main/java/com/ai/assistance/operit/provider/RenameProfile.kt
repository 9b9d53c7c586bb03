/*
 * Renames a preference profile by saving a copy with only its name replaced.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

suspend fun renameProfile(
    prefs: UserPreferencesManager,
    profile: PreferenceProfile,
    cleanName: String
) {
    // copy keeps every other field of the profile unchanged, so only the name differs in the
    // update.
    prefs.updateProfile(profile.copy(name = cleanName))
}
