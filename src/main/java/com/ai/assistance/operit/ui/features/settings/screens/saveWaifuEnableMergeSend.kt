/*
 * Saves whether merged sending is enabled by forwarding the flag to the waifu preferences.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuEnableMergeSend(
    preferences: WaifuPreferences,
    enabled: Boolean
) {
    preferences.saveWaifuEnableMergeSend(enabled)
}
