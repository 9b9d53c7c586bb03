/*
 * Builds the notification callback that ModelApiSettingsItem hands to the API settings section.
 * The callback forwards each message string to showNotification, together with the caller's scope
 * and its two state holders.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberApiSettingsMessageHandler(
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
): (String) -> Unit {
    return { message: String ->
        showNotification(scope, confirmMessage, showSaveSuccessMessage, message)
    }
}
