/*
 * Forwards the keep-screen-on boolean unchanged to ApiPreferences.saveKeepScreenOn, adding no
 * logic of its own.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.ApiPreferences

private suspend fun saveKeepScreenOn(apiPreferences: ApiPreferences, enabled: Boolean) {
    apiPreferences.saveKeepScreenOn(enabled)
}
