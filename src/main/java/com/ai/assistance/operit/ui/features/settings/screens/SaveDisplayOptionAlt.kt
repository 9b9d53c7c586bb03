package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

/** The thinking-chain switch; named after its file, as the thinking-guidance saveDisplayOption has the same parameters. */
internal suspend fun saveDisplayOptionAlt(
    displayPreferencesManager: DisplayPreferencesManager,
    enabled: Boolean
) {
    // Only the ThinkingChainEnabled argument is passed, by name, from this toggle.
    displayPreferencesManager.saveDisplaySettings(ThinkingChainEnabled = enabled)
}
