/*
 * Saves the input-processing-status display flag whenever a Boolean toggle fires, doing the write
 * in a coroutine on the given scope and then marking the shared success state true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DisplayFlagToggleHandler(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessage: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch {
            // Only this one named setting is passed, and the toggled value goes through unchanged.
            displayPreferencesManager.saveDisplaySettings(showInputProcessingStatus = enabled)
            showSaveSuccessMessage.value = true
        }
    }
}
