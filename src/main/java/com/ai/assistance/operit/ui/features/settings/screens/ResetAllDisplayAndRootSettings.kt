/*
 * Resets the display preferences through the given manager, then the root execution settings
 * through androidPermissionPreferences, one after the other.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.androidPermissionPreferences

suspend fun resetAllDisplayAndRootSettings(manager: DisplayPreferencesManager) {
    manager.resetDisplaySettings()
    // Runs only after the display reset returns, so an exception there skips this reset.
    androidPermissionPreferences.resetRootExecutionSettings()
}
