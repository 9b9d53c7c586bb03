/*
 * Menu-item callback that closes the wake-mode menu and saves speech-to-text as the wake
 * recognition mode in the background.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectSttWakeMode(
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val preferences: WakeWordPreferences
) : () -> Unit {
    override fun invoke() {
        state.value = false
        // Invoke returns without waiting for the save to finish.
        scope.launch {
            saveWakeRecognitionModeStt(preferences)
        }
    }
}
