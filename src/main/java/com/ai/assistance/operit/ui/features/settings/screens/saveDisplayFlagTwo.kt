/*
 * Forwards the caller's enabled value as showQuestionSolutionContent, the only named argument
 * given to saveDisplaySettings, from a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

suspend fun saveDisplayFlagTwo(displayPreferencesManager: DisplayPreferencesManager, enabled: Boolean) {
    displayPreferencesManager.saveDisplaySettings(showQuestionSolutionContent = enabled)
}
