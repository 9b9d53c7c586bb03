/*
 * Copies the background image at the original URI into internal storage, passing
 * "migrated_background" as the name. It then saves the copy's URI as the theme setting, puts it in
 * the caller's input state and shows a short toast.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.util.FileUtils

internal suspend fun migrateBackgroundImage(
    context: Context,
    originalUri: Uri,
    themePreferencesManager: UserPreferencesManager,
    backgroundImageUriInput: MutableState<String>
) {
    val newUri = FileUtils.copyFileToInternalStorage(
        context, originalUri, "migrated_background"
    )

    // A null result means no copy was made, so nothing is logged, saved or shown, and the old URI
    // stays in both the setting and the input state.
    if (newUri != null) {
        AppLogger.d("ThemeSettings", "Migrated background image to: $newUri")
        themePreferencesManager.saveThemeSettings(
            backgroundImageUri = newUri.toString()
        )
        backgroundImageUriInput.value = newUri.toString()
        Toast.makeText(
            context,
            context.getString(R.string.background_image_migrated),
            Toast.LENGTH_SHORT
        ).show()
    }
}
