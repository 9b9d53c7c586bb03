/*
 * On every pointer event, tells the view model whether any pointer is pressed. The loop ends only
 * when its coroutine is cancelled.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel

suspend fun AwaitPointerEventScope.trackCloseButtonHover(
    viewModel: FloatingChatWindowModeViewModel
) {
    while (true) {
        val event = awaitPointerEvent()
        viewModel.setCloseHover(isHovered = event.changes.any { it.pressed })
    }
}
