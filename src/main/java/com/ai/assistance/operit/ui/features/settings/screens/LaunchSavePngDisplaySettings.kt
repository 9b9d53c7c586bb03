/*
 * Stores PNG as the screenshot format by launching a coroutine that calls saveDisplaySettings with
 * only that named argument, then sets the shared success flag for the screen to show.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSavePngDisplaySettings(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessageState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            displayPreferencesManager.saveDisplaySettings(
                screenshotFormat = "PNG"
            )
            // Inside the coroutine, so the flag is raised only after the save finishes.
            showSaveSuccessMessageState.value = true
        }
    }
}
