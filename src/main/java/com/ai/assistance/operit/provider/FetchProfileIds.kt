/*
 * Takes the first emitted list of profile ids from preferences as a one-time snapshot.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first

suspend fun fetchProfileIds(prefs: UserPreferencesManager): List<String> {
    return prefs.getProfileListFlow().first()
}
