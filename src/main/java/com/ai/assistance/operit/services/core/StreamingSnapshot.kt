package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatMessage
import kotlin.jvm.internal.Ref

/** Least time between two saves of a partial reply while it streams. */
internal const val STREAMING_PERSIST_INTERVAL_MS = 500L

/**
 * Claims the right to save the partial reply now: only for turns that are saved, not in waifu mode
 * (which saves whole segments), with a chat, and at most once per [STREAMING_PERSIST_INTERVAL_MS].
 */
internal fun claimStreamingSnapshot(
    persistTurn: Boolean,
    isWaifuModeEnabled: Ref.BooleanRef,
    chatId: String?,
    lastPersistAt: Ref.LongRef
): Boolean {
    if (!persistTurn || isWaifuModeEnabled.element || chatId == null) return false
    val now = System.currentTimeMillis()
    if (now - lastPersistAt.element < STREAMING_PERSIST_INTERVAL_MS) return false
    lastPersistAt.element = now
    return true
}

/** Saves the AI message of the turn with the partial [content]. */
internal suspend fun persistStreamingSnapshot(
    chatId: String,
    delegate: MessageProcessingDelegate,
    aiMessage: Ref.ObjectRef<ChatMessage?>,
    content: String
) {
    val message = aiMessage.element ?: return
    delegate.addMessageToChat(chatId, message.copy(content = content), updateOnly = true)
}
