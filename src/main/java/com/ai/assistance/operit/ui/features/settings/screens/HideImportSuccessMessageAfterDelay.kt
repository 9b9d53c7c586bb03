/*
 * Sets the import-success flag back to false 2 seconds after the call, suspending the coroutine
 * while it waits.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun hideImportSuccessMessageAfterDelay(
    showImportSuccessMessage: MutableState<Boolean>
) {
    delay(2000)
    showImportSuccessMessage.value = false
}
