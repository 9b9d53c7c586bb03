/*
 * Saves the merge-send delay, converting the Float input to a whole number for
 * saveWaifuMergeSendDelayMs.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.WaifuPreferences

suspend fun saveWaifuMergeSendDelay(
    preferences: WaifuPreferences,
    newDelay: Float
) {
    // Fractions are dropped, not rounded, so 250.7 becomes 250.
    preferences.saveWaifuMergeSendDelayMs(newDelay.toInt())
}
