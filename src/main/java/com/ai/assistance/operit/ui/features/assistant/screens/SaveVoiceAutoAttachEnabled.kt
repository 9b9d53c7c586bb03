/*
 * Passes the voice auto-attach enabled flag straight to the preferences, with no checks or
 * changes.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

private suspend fun saveVoiceAutoAttachEnabled(
    preferences: WakeWordPreferences,
    enabled: Boolean
) {
    preferences.saveVoiceAutoAttachEnabled(enabled)
}
