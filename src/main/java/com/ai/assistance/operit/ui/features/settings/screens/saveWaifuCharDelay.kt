/*
 * Saves a new character delay from a Float input through the waifu preferences.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuCharDelay(preferences: WaifuPreferences, newDelay: Float) {
    // toInt truncates toward zero, so 149.8 is saved as 149.
    preferences.saveWaifuCharDelay(newDelay.toInt())
}
