/*
 * Waits 300 ms, then asks the focus requester for focus; any exception it throws is logged and
 * swallowed rather than passed to the caller.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.ui.focus.FocusRequester

import com.ai.assistance.operit.util.AppLogger

import kotlinx.coroutines.delay

suspend fun requestInputFocusAfterDelay(
    focusRequester: FocusRequester
) {
    delay(300)
    try {
        focusRequester.requestFocus()
    } catch (e: Exception) {
        AppLogger.e("FloatingChatWindow", "Failed to request focus", e)
    }
}
