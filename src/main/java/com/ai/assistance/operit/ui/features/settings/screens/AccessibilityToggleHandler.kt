/*
 * Saves the UI accessibility mode whenever a Boolean toggle fires, then sets a shared flag the
 * screen can watch to show a save-success message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AccessibilityToggleHandler(
    private val scope: CoroutineScope,
    private val userPreferences: UserPreferencesManager,
    private val showSaveSuccessMessage: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The flag is set only after the save returns, so a thrown exception leaves it unchanged.
        scope.launch {
            userPreferences.saveUiAccessibilityMode(enabled)
            showSaveSuccessMessage.value = true
        }
    }
}
