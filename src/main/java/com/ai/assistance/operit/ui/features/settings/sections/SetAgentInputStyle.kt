/*
 * Callable that sets the input style to "agent", updating the shown input first and then handing
 * off persistence.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class SetAgentInputStyle(
    private val onInputStyleInputChange: (String) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : () -> Unit {
    override fun invoke() {
        onInputStyleInputChange("agent")
        // This suspend block runs only when the supplied runner invokes it.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(inputStyle = "agent")
        }
    }
}
