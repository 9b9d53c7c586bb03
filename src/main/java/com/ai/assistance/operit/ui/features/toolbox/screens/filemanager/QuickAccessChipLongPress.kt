/*
 * Tells a long press from a tap. It waits for a press, then races the release against the platform
 * long-press timeout. On timeout it sets the shared flag, fires the callback and waits for the
 * release.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.quickAccessLongPress(
        onLongPress: () -> Unit,
        suppressClickOnce: MutableState<Boolean>
) {
        // Counts presses even when another handler has already consumed them.
        awaitFirstDown(requireUnconsumed = false)
        val timeout = viewConfiguration.longPressTimeoutMillis
        // Null when the pointer is still down after the long-press timeout
        val up =
                withTimeoutOrNull(timeout) {
                        waitForUpOrCancellation()
                        return@withTimeoutOrNull
                }
        // Null only if the timeout elapsed before release or cancellation.
        if (up == null) {
                suppressClickOnce.value = true
                onLongPress()
                // Returns only once the pointer lifts or the gesture is cancelled.
                waitForUpOrCancellation()
        }
}
