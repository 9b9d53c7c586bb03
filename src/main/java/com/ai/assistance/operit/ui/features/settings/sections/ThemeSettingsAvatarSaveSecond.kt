/*
 * Stores an empty global user name through the injected display preferences manager when invoked.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager

/**
 * 清空全局用户名
 */
class ThemeSettingsAvatarSaveSecond(
    private val displayPreferencesManager: DisplayPreferencesManager
) {
    /**
     * Callable only from a coroutine, since the save suspends.
     */
    suspend operator fun invoke() {
        displayPreferencesManager.saveDisplaySettings(
            globalUserName = ""
        )
    }
}
