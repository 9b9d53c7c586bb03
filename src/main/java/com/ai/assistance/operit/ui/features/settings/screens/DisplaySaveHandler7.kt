/*
 * Handles a Boolean toggle by saving it as the seventh argument of saveDisplaySettings in a
 * coroutine, then raising the shared success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DisplaySaveHandler7(
    val scope: CoroutineScope,
    val displayPreferencesManager: DisplayPreferencesManager,
    val showSaveSuccessMessage: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    /**
     * Returns immediately; the write and then the flag update happen later, in that order, inside
     * the launched coroutine.
     */
    public override fun invoke(enabled: Boolean) {
        scope.launch {
            // Only the seventh display setting is written; all others keep their defaults
            displayPreferencesManager.saveDisplaySettings(null, null, null, null, null, null, enabled)
            showSaveSuccessMessage.value = true
        }
    }
}
