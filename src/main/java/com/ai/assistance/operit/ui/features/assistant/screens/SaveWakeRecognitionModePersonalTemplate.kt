/*
 * Sets the wake recognition mode to the personal template mode; the STT function in this package
 * saves the STT mode instead.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

internal suspend fun saveWakeRecognitionModePersonalTemplate(
    preferences: WakeWordPreferences
) {
    preferences.saveWakeRecognitionMode(
        WakeWordPreferences.WakeRecognitionMode.PERSONAL_TEMPLATE
    )
}
