/*
 * Drag-update callback for the bottom resize edge: it consumes each pointer change, then changes
 * the window height by the vertical drag amount and keeps the current width.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel

class BottomResizeDragUpdate(
    private val density: Density,
    private val viewModel: FloatingChatWindowModeViewModel
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        val currentHeight = viewModel.windowState.height
        // The drag offset is in pixels. At density 2, a 40 px downward drag adds 20 dp, and a
        // negative y shrinks the window.
        val heightDelta = with(density) { offset.y.toDp() }
        val newHeight = currentHeight + heightDelta
        viewModel.handleResize(
            newWidth = viewModel.windowState.width,
            newHeight = newHeight
        )
    }
}
