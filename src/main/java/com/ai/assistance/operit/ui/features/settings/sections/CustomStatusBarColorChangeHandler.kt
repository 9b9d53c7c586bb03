/*
 * A (Boolean) -> Unit callback for the custom status bar color switch: it reports the new value to
 * the input state first, then passes a save of that flag to the wrapper.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class CustomStatusBarColorChangeHandler(
    private val onUseCustomStatusBarColorInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        onUseCustomStatusBarColorInputChange(enabled)
        // Only the suspend block is built here; the wrapper decides whether and when it runs.
        saveThemeSettingsWithCharacterCard {
            preferencesManager.saveThemeSettings(useCustomStatusBarColor = enabled)
        }
    }
}
