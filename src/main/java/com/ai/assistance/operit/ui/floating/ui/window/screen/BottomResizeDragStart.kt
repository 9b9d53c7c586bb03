/*
 * Drag-start callback for the bottom resize edge: it starts an edge resize on the view model and
 * reports resizing as active. The touch offset it receives is ignored.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.ui.geometry.Offset

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel

class BottomResizeDragStart(
    private val viewModel: FloatingChatWindowModeViewModel,
    private val onResizingChange: (Boolean) -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        viewModel.startEdgeResize()
        onResizingChange(true)
    }
}
