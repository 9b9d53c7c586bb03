/*
 * Gets the memory space for the profile that a DocRef.Profile names, reading it from user
 * preferences.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef
import kotlinx.coroutines.flow.first

suspend fun loadProfileSpace(prefs: UserPreferencesManager, ref: DocRef): MemorySpace {
  val profileRef = ref as DocRef.Profile
  // first() suspends until the flow emits once and then stops collecting, so later preference
  // changes are not seen.
  return prefs.getMemorySpaceFlow(profileRef.profileId).first()
}
