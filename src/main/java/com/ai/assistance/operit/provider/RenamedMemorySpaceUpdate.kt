package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

// Profile branch of renameDocument: stores the space under its new name.
internal suspend fun updateRenamedMemorySpace(
    prefs: UserPreferencesManager,
    profile: MemorySpace,
    cleanName: String
) {
    // Only name is replaced in the copy; every other field is taken unchanged from profile.
    prefs.updateMemorySpace(profile.copy(name = cleanName))
}
