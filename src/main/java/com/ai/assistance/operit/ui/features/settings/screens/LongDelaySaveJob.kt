/*
 * A suspending helper stores a fixed input processing delay of 3000 ms, then sets the shared
 * success flag, while the caller supplies the coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

internal suspend fun saveLongDelay(
    displayPreferencesManager: DisplayPreferencesManager,
    showSaveSuccessMessage: MutableState<Boolean>
) {
    displayPreferencesManager.saveDisplaySettings(
        inputProcessingDelayMs = 3000
    )
    showSaveSuccessMessage.value = true
}
