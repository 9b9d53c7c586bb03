/*
 * Awaits the first emission of the memory space list flow and returns that one snapshot of
 * strings.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

internal suspend fun profileIdsOfChildQuery(prefs: UserPreferencesManager): List<String> =
    prefs.memorySpaceListFlow.first()
