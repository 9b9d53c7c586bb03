/*
 * Acts as the Boolean callback for the custom app bar color setting: each new value first goes to
 * the UI callback, then into a request to save it.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class UseCustomAppBarColorChangeHandler(
    private val onUseCustomAppBarColorInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onUseCustomAppBarColorInputChange(enabled)
        // The supplied saver receives this suspend block after the UI callback has already seen
        // the new value.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(useCustomAppBarColor = enabled)
        }
    }
}
