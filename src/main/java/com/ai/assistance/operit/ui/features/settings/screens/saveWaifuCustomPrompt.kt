/*
 * Passes the edited custom prompt text unchanged to the waifu preferences for saving.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuCustomPrompt(preferences: WaifuPreferences, newText: String) {
    preferences.saveWaifuCustomPrompt(newText)
}
