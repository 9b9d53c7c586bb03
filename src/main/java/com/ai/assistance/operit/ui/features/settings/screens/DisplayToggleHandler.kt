/*
 * Saves the thinking-process display flag when a Boolean toggle fires, running the write in a
 * coroutine on the given scope before flagging success to the UI state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DisplayToggleHandler(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessage: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch {
            displayPreferencesManager.saveDisplaySettings(showThinkingProcess = enabled)
            // Runs only after the save call has returned, so a failed save shows no message.
            showSaveSuccessMessage.value = true
        }
    }
}
