/*
 * Clears the personal wake templates by saving an empty list through the given preferences.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

suspend fun clearPersonalWakeTemplates(
    preferences: WakeWordPreferences
) {
    preferences.savePersonalWakeTemplates(emptyList())
}
