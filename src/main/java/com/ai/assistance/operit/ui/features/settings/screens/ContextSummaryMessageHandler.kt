/*
 * Builds the message callback for the context summary section. Each string it receives goes to
 * showNotification with the caller's scope and its two state holders.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberContextSummaryMessageHandler(
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
): (String) -> Unit {
    return { message: String ->
        showNotification(scope, confirmMessage, showSaveSuccessMessage, message)
    }
}
