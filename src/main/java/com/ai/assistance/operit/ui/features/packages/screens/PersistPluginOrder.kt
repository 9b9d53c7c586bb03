/*
 * Saves a new plugin ordering through the preferences store and returns what that suspending save
 * returns.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.preferences.ApiPreferences

internal suspend fun persistPluginOrder(
    apiPreferences: ApiPreferences,
    newOrder: List<String>
) = apiPreferences.savePluginOrder(newOrder)
