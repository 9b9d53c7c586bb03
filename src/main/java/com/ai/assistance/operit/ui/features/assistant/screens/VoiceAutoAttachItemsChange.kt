/*
 * Callback that saves a new list of voice auto-attach items to the wake-word preferences in a
 * coroutine.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VoiceAutoAttachItemsChange(
    private val scope: CoroutineScope,
    private val preferences: WakeWordPreferences
) : (List<WakeWordPreferences.VoiceAutoAttachItem>) -> Unit {
    override fun invoke(newItems: List<WakeWordPreferences.VoiceAutoAttachItem>) {
        // Each call launches a separate coroutine in the supplied scope.
        scope.launch { preferences.saveVoiceAutoAttachItems(newItems) }
    }
}
