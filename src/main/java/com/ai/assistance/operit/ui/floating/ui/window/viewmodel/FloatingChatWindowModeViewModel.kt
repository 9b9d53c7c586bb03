package com.ai.assistance.operit.ui.floating.ui.window.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel

/** State of the floating chat window: its size, resizing, hover of its buttons, stream updates. */
class FloatingChatWindowModeViewModel : ViewModel() {
    /** Size of the window; [handleResize] keeps it within the limits below. */
    class WindowState(width: Dp, height: Dp) {
        var width by mutableStateOf(width)
        var height by mutableStateOf(height)
    }

    val windowState = WindowState(DEFAULT_WIDTH, DEFAULT_HEIGHT)

    var isEdgeResizing by mutableStateOf(false)
        private set
    var isMinimizeHovered by mutableStateOf(false)
        private set
    var isCloseHovered by mutableStateOf(false)
        private set

    /** Bumped for each piece of a streaming reply, so the list follows it. */
    var streamUpdateTrigger by mutableIntStateOf(0)
        private set

    fun startEdgeResize() {
        isEdgeResizing = true
    }

    fun endEdgeResize() {
        isEdgeResizing = false
    }

    fun handleResize(newWidth: Dp, newHeight: Dp) {
        windowState.width = newWidth.coerceIn(MIN_WIDTH, MAX_WIDTH)
        windowState.height = newHeight.coerceIn(MIN_HEIGHT, MAX_HEIGHT)
    }

    fun incrementStreamUpdateTrigger() {
        streamUpdateTrigger++
    }

    fun setMinimizeHover(isHovered: Boolean) {
        isMinimizeHovered = isHovered
    }

    fun setCloseHover(isHovered: Boolean) {
        isCloseHovered = isHovered
    }

    companion object {
        val DEFAULT_WIDTH = 300.dp
        val DEFAULT_HEIGHT = 420.dp
        val MIN_WIDTH = 200.dp
        val MAX_WIDTH = 600.dp
        val MIN_HEIGHT = 240.dp
        val MAX_HEIGHT = 900.dp
    }
}
