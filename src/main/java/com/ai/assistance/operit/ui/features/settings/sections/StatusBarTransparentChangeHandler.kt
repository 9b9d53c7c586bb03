/*
 * A (Boolean) -> Unit callback for the transparent status bar switch: it updates the input state
 * first, then gives the wrapper a suspend block that saves the flag.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class StatusBarTransparentChangeHandler(
    private val onStatusBarTransparentInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        onStatusBarTransparentInputChange(enabled)
        // Only the named statusBarTransparent argument is passed, so this call writes just that
        // setting.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(statusBarTransparent = enabled)
        }
    }
}
