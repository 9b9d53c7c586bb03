/*
 * Suspends for 1.5 seconds, then hides the save success flag; a cancelled wait skips the write and
 * leaves the flag true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class SaveSuccessMessageReset(
    private val showSaveSuccessMessage: MutableState<Boolean>
) {
    suspend fun resetAfterDelay() {
        delay(1500)
        showSaveSuccessMessage.value = false
    }
}
