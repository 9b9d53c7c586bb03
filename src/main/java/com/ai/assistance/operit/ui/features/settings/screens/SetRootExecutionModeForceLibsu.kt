/*
 * Stores FORCE_LIBSU as the root command execution mode through androidPermissionPreferences,
 * suspending until the save returns.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.preferences.RootCommandExecutionMode
import com.ai.assistance.operit.data.preferences.androidPermissionPreferences

suspend fun setRootExecutionModeForceLibsu() {
    androidPermissionPreferences.saveRootExecutionMode(RootCommandExecutionMode.FORCE_LIBSU)
}
