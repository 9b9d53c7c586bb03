/*
 * Suspends for 1.5 seconds, then hides the duplicate success flag; if the calling coroutine is
 * cancelled during the wait, the flag stays true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class DuplicateSuccessMessageReset(
    private val showDuplicateSuccessMessage: MutableState<Boolean>
) {
    suspend fun resetAfterDelay() {
        delay(1500)
        showDuplicateSuccessMessage.value = false
    }
}
