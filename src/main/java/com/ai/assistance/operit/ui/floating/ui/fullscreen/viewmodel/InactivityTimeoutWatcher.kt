/*
 * Keeps the view model's inactivity timeout in step with the stored preference, clamping each
 * value to between 1 and 600 seconds (0 becomes 1, 900 becomes 600).
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import kotlinx.coroutines.flow.collectLatest

class InactivityTimeoutWatcher(private val viewModel: FloatingFullscreenModeViewModel) {
  suspend fun watch() {
    viewModel.wakePrefs.voiceCallInactivityTimeoutSecondsFlow.collectLatest { seconds ->
      viewModel.inactivityTimeoutSeconds = seconds.coerceIn(1, 600)
    }
  }
}
