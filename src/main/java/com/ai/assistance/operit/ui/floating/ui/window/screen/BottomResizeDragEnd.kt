/*
 * Drag-end callback for the bottom resize edge: it ends the edge resize on the view model, then
 * reports that resizing has stopped.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel

class BottomResizeDragEnd(
    private val viewModel: FloatingChatWindowModeViewModel,
    private val onResizingChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.endEdgeResize()
        onResizingChange(false)
    }
}
