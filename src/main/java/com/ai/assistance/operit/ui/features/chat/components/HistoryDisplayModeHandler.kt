/*
 * Wraps the Compose state holding the chat history display mode as a callback, so each call
 * replaces the stored mode with the one given.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatHistoryDisplayMode

internal class HistoryDisplayModeHandler(
    private val historyDisplayModeState: MutableState<ChatHistoryDisplayMode>
) : (ChatHistoryDisplayMode) -> Unit {
    override fun invoke(mode: ChatHistoryDisplayMode) {
        historyDisplayModeState.value = mode
    }
}
