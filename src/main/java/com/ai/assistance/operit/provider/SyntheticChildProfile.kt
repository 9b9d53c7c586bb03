/*
 * Reads one profile id's memory space from the first value its preferences flow emits, which may
 * be null.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

internal suspend fun syntheticChildProfile(prefs: UserPreferencesManager, profileId: String): MemorySpace? =
    prefs.getMemorySpaceFlow(profileId).first()
