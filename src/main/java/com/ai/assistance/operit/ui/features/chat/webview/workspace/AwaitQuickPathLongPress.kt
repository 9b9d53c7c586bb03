/*
 * Waits for a press and, if the pointer stays down for the long-press timeout, sets
 * suppressClickOnce, calls onLongPress, then waits for release or cancellation.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitQuickPathLongPress(
    onLongPress: () -> Unit,
    suppressClickOnce: MutableState<Boolean>
) {
    // requireUnconsumed = false lets a press that another handler already consumed still start the
    // timer.
    awaitFirstDown(requireUnconsumed = false)
    val longPressed = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        while (true) {
            val event = awaitPointerEvent()
            // An event with no changes ends the wait early and counts as no long press, just as
            // lifting the finger does.
            val pointer = event.changes.firstOrNull() ?: break
            if (!pointer.pressed) {
                return@withTimeoutOrNull false
            }
        }
        false
    }

    // A timeout (null) means the pointer was held long enough
    if (longPressed ?: true) {
        suppressClickOnce.value = true
        onLongPress()
        waitForUpOrCancellation()
    }
}
