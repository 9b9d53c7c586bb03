/*
 * Suspends for 2 seconds, then hides the import success flag; if the caller's coroutine is
 * cancelled first, the flag stays true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ImportSuccessMessageReset(
    private val showImportSuccessMessage: MutableState<Boolean>
) {
    suspend fun resetAfterDelay() {
        delay(2000)
        showImportSuccessMessage.value = false
    }
}
