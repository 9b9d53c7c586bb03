/*
 * Saves display settings through the suspending saveJpgDisplaySettings helper in a coroutine on
 * the given scope, then raises the shared success flag; the class is a no-argument callback suited
 * to a click handler.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSaveJpgDisplaySettings(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessageState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            saveJpgDisplaySettings(displayPreferencesManager)
            // Set only after the helper returns; if it throws, the flag stays false.
            showSaveSuccessMessageState.value = true
        }
    }
}
