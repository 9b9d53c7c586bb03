package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

/** Applies the inactivity timeout, clamped to 1..600 seconds. */
private fun FloatingFullscreenModeViewModel.applyInactivityTimeout(seconds: Int) {
        // For example, 0 becomes 1 and 900 becomes 600.
        inactivityTimeoutSeconds = seconds.coerceIn(1, 600)
    }
