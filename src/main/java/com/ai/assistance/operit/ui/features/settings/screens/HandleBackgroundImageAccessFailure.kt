/*
 * Turns the background image off after it could not be accessed: the off value is saved through
 * the preferences manager, the caller's state is set to match, and a long toast tells the user, so
 * it must run in a coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun handleBackgroundImageAccessFailure(
    themePreferencesManager: UserPreferencesManager,
    context: Context,
    useBackgroundImage: MutableState<Boolean>
) {
    // 自动关闭背景图片设置
    themePreferencesManager.saveThemeSettings(
        useBackgroundImage = false
    )
    useBackgroundImage.value = false

    Toast.makeText(
        context,
        context.getString(R.string.background_image_access_failed),
        Toast.LENGTH_LONG
    ).show()
}
