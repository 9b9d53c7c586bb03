/*
 * Puts the display settings back to their starting state inside one DataStore edit. The model
 * provider, model name, role name, user name and FPS counter toggles are written false, and reply
 * notification and experimental virtual display are written true. The global user fields and the
 * screenshot and bitrate values are removed.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun resetDisplaySettingsEdit(
    preferences: MutablePreferences
) {
    preferences[DisplayPreferencesManager.KEY_SHOW_MODEL_PROVIDER] = false
    preferences[DisplayPreferencesManager.KEY_SHOW_MODEL_NAME] = false
    preferences[DisplayPreferencesManager.KEY_SHOW_ROLE_NAME] = false
    preferences[DisplayPreferencesManager.KEY_SHOW_USER_NAME] = false
    // Removing these keys instead of writing a value lets readers use their own defaults, such as
    // the PNG, 90 and 100 in the screenshot flows.
    preferences.remove(DisplayPreferencesManager.KEY_GLOBAL_USER_AVATAR_URI)
    preferences.remove(DisplayPreferencesManager.KEY_GLOBAL_USER_NAME)
    preferences[DisplayPreferencesManager.KEY_SHOW_FPS_COUNTER] = false
    preferences[DisplayPreferencesManager.KEY_ENABLE_REPLY_NOTIFICATION] = true
    preferences[DisplayPreferencesManager.KEY_ENABLE_EXPERIMENTAL_VIRTUAL_DISPLAY] = true
    preferences.remove(DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT)
    preferences.remove(DisplayPreferencesManager.KEY_SCREENSHOT_QUALITY)
    preferences.remove(DisplayPreferencesManager.KEY_SCREENSHOT_SCALE_PERCENT)
    preferences.remove(DisplayPreferencesManager.KEY_VIRTUAL_DISPLAY_BITRATE_KBPS)
}
