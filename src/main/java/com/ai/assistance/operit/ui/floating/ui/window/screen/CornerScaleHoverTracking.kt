package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Marks the handle as hovered while any pointer on it is pressed.
private suspend fun AwaitPointerEventScope.trackCornerScaleHover(
    isHovering: MutableState<Boolean>
) {
    // Loops until the pointer-input coroutine is cancelled; releasing every pointer sets hover
    // back to false.
    while (true) {
        val event = awaitPointerEvent()
        val isPressed = event.changes.any { it.pressed }
        isHovering.value = isPressed
    }
}
