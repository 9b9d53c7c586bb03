/*
 * Sets the input style to "classic": the input callback gets the value at once, and saving goes to
 * the supplied runner.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class SetClassicInputStyle(
    private val onInputStyleInputChange: (String) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : () -> Unit {
    override fun invoke() {
        // Called before any save is handed off.
        onInputStyleInputChange("classic")
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(inputStyle = "classic")
        }
    }
}
