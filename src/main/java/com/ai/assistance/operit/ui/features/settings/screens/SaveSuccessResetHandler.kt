/*
 * Suspends for 1.5 seconds, then clears the success flag to hide the confirmation.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun saveSuccessResetHandler(showSaveSuccessMessage: MutableState<Boolean>) {
  // If the calling coroutine is cancelled during this delay, the flag stays set.
  delay(1500L)
  showSaveSuccessMessage.value = false
}
