/*
 * Saves the selfie on/off flag by forwarding it to the waifu preferences.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuEnableSelfie(preferences: WaifuPreferences, enabled: Boolean) {
    preferences.saveWaifuEnableSelfie(enabled)
}
