/*
 * Returns the chat's per-session input state, or Idle when the id is null or has no entry.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import com.ai.assistance.operit.data.model.InputProcessingState

internal class InputProcessingStateSelector {

    fun select(
        chatId: String?,
        perSessionStates: Map<String, InputProcessingState>
    ): InputProcessingState =
        chatId?.let { perSessionStates[it] } ?: InputProcessingState.Idle
}
