/*
 * A (Boolean) -> Unit callback for the transparent toolbar switch: it updates the input state
 * synchronously, then gives the wrapper a suspend block that saves the flag.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class ToolbarTransparentChangeHandler(
    private val onToolbarTransparentInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        onToolbarTransparentInputChange(enabled)
        // Only the named toolbarTransparent argument is passed, so this call writes just that
        // setting.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(toolbarTransparent = enabled)
        }
    }
}
