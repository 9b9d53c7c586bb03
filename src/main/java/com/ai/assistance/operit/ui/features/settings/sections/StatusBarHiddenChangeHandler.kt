/*
 * A (Boolean) -> Unit callback for the status bar hidden switch: it updates the input state
 * synchronously, then passes the persisting step to the supplied save wrapper.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class StatusBarHiddenChangeHandler(
    private val onStatusBarHiddenInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        onStatusBarHiddenInputChange(enabled)
        // The block is not run here; the wrapper receives it and controls when the save happens.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(statusBarHidden = enabled)
        }
    }
}
