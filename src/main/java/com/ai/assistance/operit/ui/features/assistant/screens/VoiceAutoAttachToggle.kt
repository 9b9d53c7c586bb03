/*
 * Toggle callback that saves the voice auto-attach enabled flag to the wake-word preferences
 * without blocking the caller.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VoiceAutoAttachToggle(
    private val scope: CoroutineScope,
    private val preferences: WakeWordPreferences
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The save runs later, in the supplied scope.
        scope.launch { preferences.saveVoiceAutoAttachEnabled(enabled) }
    }
}
