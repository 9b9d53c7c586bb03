/*
 * Saves the avatar-rendering switch as the eighth argument of saveDisplaySettings from a Boolean
 * callback, then raises the shared success flag for the settings screen.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DisplaySaveHandler8(
    val scope: CoroutineScope,
    val displayPreferencesManager: DisplayPreferencesManager,
    val showSaveSuccessMessage: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    /**
     * invoke returns before the save finishes, since the write runs in the launched coroutine.
     */
    public override fun invoke(disableAvatarRendering: Boolean) {
        scope.launch {
            // Only the eighth display setting is written; all others keep their defaults
            displayPreferencesManager.saveDisplaySettings(null, null, null, null, null, null, null, disableAvatarRendering)
            showSaveSuccessMessage.value = true
        }
    }
}
