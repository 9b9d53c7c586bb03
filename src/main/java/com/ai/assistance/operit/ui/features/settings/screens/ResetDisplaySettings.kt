/*
 * Callable click handler that launches, in the supplied scope, a reset of display and root
 * settings through resetDisplaySettingsAndRoot.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetDisplaySettings(
    private val scope: CoroutineScope,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessage: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // The reset is a suspend call, so it needs a coroutine, and launching in scope ties its
        // lifetime to that scope.
        scope.launch {
            resetDisplaySettingsAndRoot(displayPreferencesManager, showSaveSuccessMessage)
        }
    }
}
