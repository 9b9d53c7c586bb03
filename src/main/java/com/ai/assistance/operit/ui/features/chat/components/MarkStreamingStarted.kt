/*
 * Sets the shared streaming flag to true once the first non-empty text arrives, and never sets it
 * back.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

internal suspend fun markStreamingStarted(
    s: String,
    hasLastAiMessageStartedStreaming: MutableState<Boolean>
) {
    if (!hasLastAiMessageStartedStreaming.value && s.isNotEmpty()) {
        hasLastAiMessageStartedStreaming.value = true
    }
}
