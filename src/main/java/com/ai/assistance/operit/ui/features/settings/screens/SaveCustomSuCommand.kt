/*
 * Saves the text currently held in a Compose input state as the custom su command, then can flag
 * success for the UI.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.androidPermissionPreferences

suspend fun saveCustomSuCommand(customSuCommandInput: MutableState<String>, showSaveSuccessMessage: MutableState<Boolean>? = null) {
    androidPermissionPreferences.saveCustomSuCommand(customSuCommandInput.value)
    // Set only once the save returns, so a throwing save leaves the flag untouched; a null state
    // skips it.
    showSaveSuccessMessage?.value = true
}
