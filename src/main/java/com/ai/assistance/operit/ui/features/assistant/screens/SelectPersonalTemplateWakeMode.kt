/*
 * Menu-item callback that closes the wake-mode menu and saves the personal-template recognition
 * mode in the background.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectPersonalTemplateWakeMode(
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val preferences: WakeWordPreferences
) : () -> Unit {
    override fun invoke() {
        // The menu closes at once, before the save coroutine runs.
        state.value = false
        scope.launch {
            saveWakeRecognitionModePersonalTemplate(preferences)
        }
    }
}
