/*
 * Saves the remove-punctuation flag by forwarding it to the waifu preferences.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuRemovePunctuation(
    preferences: WaifuPreferences,
    enabled: Boolean
) {
    preferences.saveWaifuRemovePunctuation(enabled)
}
