/*
 * Resolves a profile document reference to its memory space from the first emission of that
 * profile id's preferences flow.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

internal suspend fun profileForRenameRef(
    prefs: UserPreferencesManager,
    ref: MemoryDocumentsProvider.DocRef.Profile
): MemorySpace? =
    prefs.getMemorySpaceFlow(ref.profileId).first()
