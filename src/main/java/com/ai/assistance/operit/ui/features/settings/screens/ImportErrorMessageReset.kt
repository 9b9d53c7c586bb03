/*
 * Suspends for 3 seconds, longer than the 1.5 and 2 second success resets, then hides the import
 * error flag; cancellation during the wait leaves it shown.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ImportErrorMessageReset(
    private val showImportErrorMessage: MutableState<Boolean>
) {
    suspend fun resetAfterDelay() {
        delay(3000)
        showImportErrorMessage.value = false
    }
}
