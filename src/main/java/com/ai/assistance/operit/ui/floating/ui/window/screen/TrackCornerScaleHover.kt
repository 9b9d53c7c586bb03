/*
 * Private pointer loop that sets the flag true while any pointer in each event is pressed. It runs
 * until cancelled.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

private suspend fun AwaitPointerEventScope.trackCornerScaleHover(
    isHovering: MutableState<Boolean>
) {
    while (true) {
        val event = awaitPointerEvent()
        isHovering.value = event.changes.any { it.pressed }
    }
}
