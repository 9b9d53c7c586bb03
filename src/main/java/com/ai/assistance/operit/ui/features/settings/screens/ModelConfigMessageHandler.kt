/*
 * Builds a message callback that forwards each string to showNotification. The caller's scope and
 * its confirmation and success-flag state holders are passed along with it.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberModelConfigMessageHandler(
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
): (String) -> Unit {
    return { message: String ->
        showNotification(scope, confirmMessage, showSaveSuccessMessage, message)
    }
}
