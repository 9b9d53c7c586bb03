package com.ai.assistance.operit.ui.features.demo.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor
import com.ai.assistance.operit.data.preferences.androidPermissionPreferences
import com.ai.assistance.operit.util.AppLogger

/**
 * Saves the current permission level as the preferred one. Displays a toast notification upon
 * success and triggers a callback.
 *
 * @param context The context used for string resources and toasts.
 * @param onPermissionLevelSet A callback invoked with the newly set permission level.
 * @param displayedPermissionLevel A mutable state representing the permission level selected by the
 * user in the UI.
 */
suspend fun savePermissionLevel(context: Context, onPermissionLevelSet: (AndroidPermissionLevel) -> Unit, displayedPermissionLevel: MutableState<AndroidPermissionLevel>) {
    // Order matters here. The level is persisted before the executor's cached preference is
    // cleared, so any reload after the clear sees the newly saved level.
    val preferences = androidPermissionPreferences

    // Immediately save as the preferred permission level.
    preferences.savePreferredPermissionLevel(displayedPermissionLevel.value)

    // Reset cache
    AndroidShellExecutor.clearPreferredPermissionLevelCache()

    // The toast below needs a thread with a Looper, so this suspend function should run on the
    // main thread. The callback fires last, after the level is saved.
    AppLogger.d(
        "PermissionLevelCard",
        "Preferred permission level switched to: ${displayedPermissionLevel.value}"
    )

    // Provide feedback to the user
    Toast.makeText(
        context,
        context.getString(R.string.permission_level_set_active, displayedPermissionLevel.value.name),
        Toast.LENGTH_SHORT
    ).show()

    // Notify the parent
    onPermissionLevelSet(displayedPermissionLevel.value)
}
