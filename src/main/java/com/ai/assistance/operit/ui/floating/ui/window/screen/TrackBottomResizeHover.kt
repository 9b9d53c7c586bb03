/*
 * Sets the flag true while any pointer in each event is pressed, and false otherwise. It loops
 * until the coroutine is cancelled.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.trackBottomResizeHover(
    isHovering: MutableState<Boolean>
) {
    while (true) {
        val event = awaitPointerEvent()
        isHovering.value = event.changes.any { it.pressed }
    }
}
