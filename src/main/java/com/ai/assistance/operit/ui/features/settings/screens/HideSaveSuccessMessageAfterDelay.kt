/*
 * Sets the save-success flag back to false 1.5 seconds after the call, suspending the coroutine
 * while it waits.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun hideSaveSuccessMessageAfterDelay(
    showSaveSuccessMessage: MutableState<Boolean>
) {
    delay(1500)
    showSaveSuccessMessage.value = false
}
