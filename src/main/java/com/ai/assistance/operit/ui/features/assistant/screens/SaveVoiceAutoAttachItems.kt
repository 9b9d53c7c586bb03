/*
 * Hands the voice auto-attach items to the preferences as given, without filtering, sorting or
 * removing duplicates.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

private suspend fun saveVoiceAutoAttachItems(
    preferences: WakeWordPreferences,
    items: List<WakeWordPreferences.VoiceAutoAttachItem>
) {
    preferences.saveVoiceAutoAttachItems(items)
}
