/*
 * Packages a theme-color save as a no-argument function that persists the primary and secondary
 * colors in a coroutine, then reports success.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ThemeSettingsSaveColorAction(
    private val scope: CoroutineScope,
    private val preferencesManager: UserPreferencesManager,
    private val primaryColorInput: Int,
    private val secondaryColorInput: Int,
    private val onShowSaveSuccessMessage: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; the save runs later in the scope's coroutine.
        scope.launch {
            preferencesManager.saveThemeSettings(
                primaryColor = primaryColorInput,
                secondaryColor = secondaryColorInput
            )
            // Runs only after saveThemeSettings returns; if that call throws, the success message
            // is skipped.
            onShowSaveSuccessMessage()
        }
    }
}
