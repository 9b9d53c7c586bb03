package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ChatMessage

/**
 * The reveal call always runs first. The pending value is cleared only while it still equals this
 * target, so a newer jump is never overwritten.
 */
internal suspend inline fun revealPendingJump(
    noinline onRevealMessageForLocator: suspend (Long) -> Boolean,
    targetTimestamp: Long,
    chatHistory: List<ChatMessage>,
    pendingJumpToMessageTimestamp: MutableState<Long?>
) {
    // Drop the pending jump only when the target message is no longer in the history
    if (!onRevealMessageForLocator(targetTimestamp) &&
        pendingJumpToMessageTimestamp.value == targetTimestamp &&
        chatHistory.none { it.timestamp == targetTimestamp }
    ) {
        pendingJumpToMessageTimestamp.value = null
    }
}
