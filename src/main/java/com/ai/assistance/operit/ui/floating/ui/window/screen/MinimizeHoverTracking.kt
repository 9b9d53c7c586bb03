package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel

// Marks the minimize button as hovered while any pointer on it is pressed.
suspend fun AwaitPointerEventScope.trackMinimizeHover(
    viewModel: FloatingChatWindowModeViewModel
) {
    while (true) {
        val event = awaitPointerEvent()
        val isPressed = event.changes.any { it.pressed }
        // Called on every pointer event, even when the pressed state is unchanged; runs until the
        // coroutine is cancelled.
        viewModel.setMinimizeHover(isPressed)
    }
}
