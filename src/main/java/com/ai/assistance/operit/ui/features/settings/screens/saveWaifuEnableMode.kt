/*
 * Saves the waifu mode switch through the preferences method saveEnableWaifuMode.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuEnableMode(preferences: WaifuPreferences, enabled: Boolean) {
    preferences.saveEnableWaifuMode(enabled)
}
