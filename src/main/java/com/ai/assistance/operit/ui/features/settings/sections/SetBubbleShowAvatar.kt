/*
 * Boolean callback that applies show to the avatar input state, then hands the runner a block
 * saving the same value.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

class SetBubbleShowAvatar(
    private val onBubbleShowAvatarInputChange: (Boolean) -> Unit,
    private val saveThemeSettingsWithCharacterCard: (suspend () -> Unit) -> Unit,
    private val preferencesManager: UserPreferencesManager
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        onBubbleShowAvatarInputChange(show)
        saveThemeSettingsWithCharacterCard {
            // The captured show is what a later save stores.
            preferencesManager.saveThemeSettings(bubbleShowAvatar = show)
        }
    }
}
