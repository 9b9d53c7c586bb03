/*
 * Sets the wake recognition mode to STT; the personal template function in this package saves the
 * other mode.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

internal suspend fun saveWakeRecognitionModeStt(
    preferences: WakeWordPreferences
) {
    preferences.saveWakeRecognitionMode(
        WakeWordPreferences.WakeRecognitionMode.STT
    )
}
