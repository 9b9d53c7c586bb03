package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

private suspend fun saveAutoNewChatGroup(
    preferences: WakeWordPreferences,
    group: String
) {
    // A blank group name falls back to the default group
    val normalized = group.ifBlank { WakeWordPreferences.DEFAULT_AUTO_NEW_CHAT_GROUP }
    // Whitespace-only names also get the default; other names are stored untrimmed.
    preferences.saveAutoNewChatGroup(normalized)
}
