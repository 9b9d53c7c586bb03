/*
 * Suspends while it hands the beta plan flag straight to the preferences manager.
 */
package com.ai.assistance.operit.ui.features.about.screens

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

suspend fun saveBetaPlanEnabled(preferences: UserPreferencesManager, enabled: Boolean) {
    preferences.saveBetaPlanEnabled(enabled)
}
