/*
 * Returns the first string list the preferences' memory space list flow emits, suspending until it
 * arrives.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

internal suspend fun profileIdsOfExists(prefs: UserPreferencesManager): List<String> =
    prefs.memorySpaceListFlow.first()
