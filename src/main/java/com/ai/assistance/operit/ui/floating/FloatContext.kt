package com.ai.assistance.operit.ui.floating

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.CoroutineScope

/**
 * Shared state of the floating window (held by the floating chat service): the mode shown and the
 * one before it, the messages of the current chat and the ways to send and to close.
 */
class FloatContext(
    val coroutineScope: CoroutineScope,
    initialMode: FloatingMode = FloatingMode.BALL,
    val onSendMessage: ((String, PromptFunctionType) -> Unit)? = null,
    val onClose: () -> Unit = {},
    private val onModeChanged: (FloatingMode) -> Unit = {}
) {
    var currentMode by mutableStateOf(initialMode)
        private set
    var previousMode by mutableStateOf(initialMode)
        private set

    /** Messages of the current chat of [chatCore]. */
    var messages by mutableStateOf<List<ChatMessage>>(emptyList())

    /** The chat engine the window sends through (the chat screen's when it shares one). */
    var chatCore by mutableStateOf<ChatServiceCore?>(null)

    fun onModeChange(mode: FloatingMode) {
        if (mode == currentMode) return
        previousMode = currentMode
        currentMode = mode
        onModeChanged(mode)
    }
}
