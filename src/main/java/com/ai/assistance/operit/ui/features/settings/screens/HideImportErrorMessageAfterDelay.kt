/*
 * Sets the import-error flag back to false 3 seconds after the call, suspending the coroutine
 * while it waits.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun hideImportErrorMessageAfterDelay(
    showImportErrorMessage: MutableState<Boolean>
) {
    delay(3000)
    showImportErrorMessage.value = false
}
