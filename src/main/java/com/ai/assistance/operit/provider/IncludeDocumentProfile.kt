/*
 * Reads one preference profile by suspending until its preferences flow emits a first value.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef
import kotlinx.coroutines.flow.first

suspend fun includeDocumentProfile(
    prefs: UserPreferencesManager,
    ref: DocRef
): PreferenceProfile {
    // profileId is read from DocRef itself, so no cast is needed, and first() suspends until the
    // flow emits.
    return prefs.getUserPreferencesFlow(ref.profileId).first()
}
