/*
 * A suspend-callable object that stores an empty avatar URI through the injected display
 * preferences manager.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

/**
 * 清空全局用户头像
 */
class ThemeSettingsAvatarSaveFirst(
    private val displayPreferencesManager: DisplayPreferencesManager
) {
    suspend operator fun invoke() {
        // Only the avatar argument is passed here.
        displayPreferencesManager.saveDisplaySettings(
            globalUserAvatarUri = ""
        )
    }
}
