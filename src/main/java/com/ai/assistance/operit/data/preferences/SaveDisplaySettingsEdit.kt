/*
 * Applies a partial update of display settings inside one DataStore edit, with each argument tied
 * to one DisplayPreferencesManager key. Only non-null arguments are written. A null leaves that
 * key's stored value, or its absence, as it was, so callers can change one setting without reading
 * the others first.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveDisplaySettingsEdit(
    preferences: MutablePreferences,
    showModelProvider: Boolean?,
    showModelName: Boolean?,
    showRoleName: Boolean?,
    showUserName: Boolean?,
    globalUserAvatarUri: String?,
    globalUserName: String?,
    showFpsCounter: Boolean?,
    enableReplyNotification: Boolean?,
    enableExperimentalVirtualDisplay: Boolean?,
    screenshotFormat: String?,
    screenshotQuality: Int?,
    screenshotScalePercent: Int?,
    virtualDisplayBitrateKbps: Int?
) {
    // For example, a call with only showFpsCounter = true and every other argument null changes
    // that one key and leaves all the rest as they were.
    showModelProvider?.let { preferences[DisplayPreferencesManager.KEY_SHOW_MODEL_PROVIDER] = it }
    showModelName?.let { preferences[DisplayPreferencesManager.KEY_SHOW_MODEL_NAME] = it }
    showRoleName?.let { preferences[DisplayPreferencesManager.KEY_SHOW_ROLE_NAME] = it }
    showUserName?.let { preferences[DisplayPreferencesManager.KEY_SHOW_USER_NAME] = it }
    // Strings are stored as given, so an empty name is kept as an empty value. Only removal, as in
    // resetDisplaySettingsEdit, makes a key absent again.
    globalUserAvatarUri?.let {
        preferences[DisplayPreferencesManager.KEY_GLOBAL_USER_AVATAR_URI] = it
    }
    globalUserName?.let { preferences[DisplayPreferencesManager.KEY_GLOBAL_USER_NAME] = it }
    showFpsCounter?.let { preferences[DisplayPreferencesManager.KEY_SHOW_FPS_COUNTER] = it }
    enableReplyNotification?.let {
        preferences[DisplayPreferencesManager.KEY_ENABLE_REPLY_NOTIFICATION] = it
    }
    enableExperimentalVirtualDisplay?.let {
        preferences[DisplayPreferencesManager.KEY_ENABLE_EXPERIMENTAL_VIRTUAL_DISPLAY] = it
    }
    screenshotFormat?.let { preferences[DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT] = it }
    screenshotQuality?.let { preferences[DisplayPreferencesManager.KEY_SCREENSHOT_QUALITY] = it }
    screenshotScalePercent?.let {
        preferences[DisplayPreferencesManager.KEY_SCREENSHOT_SCALE_PERCENT] = it
    }
    virtualDisplayBitrateKbps?.let {
        preferences[DisplayPreferencesManager.KEY_VIRTUAL_DISPLAY_BITRATE_KBPS] = it
    }
}
