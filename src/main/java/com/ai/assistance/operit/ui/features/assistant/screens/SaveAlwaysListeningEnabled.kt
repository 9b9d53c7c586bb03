/*
 * Switches always-listening on in the given preferences; it only ever saves true, never false.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

suspend fun saveAlwaysListeningEnabled(
    preferences: WakeWordPreferences
) {
    preferences.saveAlwaysListeningEnabled(true)
}
