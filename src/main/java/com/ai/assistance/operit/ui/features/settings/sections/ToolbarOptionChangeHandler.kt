/*
 * A (Boolean) -> Unit callback for the custom toolbar option switch: it reports the value to the
 * input state, then passes a suspend save of it to the wrapper.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class ToolbarOptionChangeHandler(
    private val onToolbarOptionInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        onToolbarOptionInputChange(enabled)
        // The suspend block is only built here; when it runs depends on the wrapper.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(useCustomToolbarOption = enabled)
        }
    }
}
