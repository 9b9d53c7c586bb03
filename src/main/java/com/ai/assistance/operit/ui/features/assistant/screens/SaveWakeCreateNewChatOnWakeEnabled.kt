/*
 * Stores whether waking should start a new chat, passing the flag to the preferences unchanged.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

private suspend fun saveWakeCreateNewChatOnWakeEnabled(
    preferences: WakeWordPreferences,
    enabled: Boolean
) {
    preferences.saveWakeCreateNewChatOnWakeEnabled(enabled)
}
