/*
 * Stores a fixed input processing delay when invoked with no arguments, launching the save on the
 * given scope and then setting the shared success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShortDelaySaveHandler(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // 1500 ms is half the 3000 ms that saveLongDelay stores.
            displayPreferencesManager.saveDisplaySettings(
                inputProcessingDelayMs = 1500
            )
            showSaveSuccessMessage.value = true
        }
    }
}
