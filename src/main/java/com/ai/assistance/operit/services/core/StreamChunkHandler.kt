/*
 * Handles each streamed text chunk of an AI reply. It records first-chunk timing once, then
 * appends the chunk to the revision tracker under the mutex. When claimStreamingSnapshot allows
 * it, the handler writes a content snapshot into the AI message and persists it. Flags and
 * timestamps are Ref cells shared with the caller, so their state carries from one chunk to the
 * next.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.core.chat.logMessageTiming
import com.ai.assistance.operit.core.chat.messageTimingNow
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.stream.TextStreamRevisionTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class StreamChunkHandler(
    private val hasLoggedFirstChunk: Ref.BooleanRef,
    private val firstResponseElapsed: Ref.ObjectRef<Long?>,
    private val chatRuntime: MessageProcessingDelegate.ChatRuntime,
    private val responseStartTime: Long,
    private val activeChatId: String,
    private val revisionMutex: Mutex,
    private val revisionTracker: TextStreamRevisionTracker,
    private val effectivePersistTurn: Boolean,
    private val isWaifuModeEnabled: Ref.BooleanRef,
    private val lastStreamingPersistAt: Ref.LongRef,
    private val aiMessage: Ref.ObjectRef<ChatMessage?>,
    private val delegate: MessageProcessingDelegate,
    private val chatId: String
) {
    suspend operator fun invoke(chunk: String) {
        // The Ref flag limits the timing block to the first chunk; an elapsed time that is already
        // set is kept rather than overwritten.
        if (!hasLoggedFirstChunk.element) {
            hasLoggedFirstChunk.element = true
            if (firstResponseElapsed.element == null) {
                firstResponseElapsed.element = messageTimingNow() - responseStartTime
                chatRuntime.setFirstResponseElapsed(firstResponseElapsed.element)
            }
            logMessageTiming(
                stage = "delegate.firstResponseChunk",
                startedAtMs = responseStartTime,
                details = "chatId=$activeChatId, firstChunkLength=${chunk.length}"
            )
        }
        // The snapshot string is taken inside the lock, so it matches the tracker state right
        // after this append; persistence runs after the lock is released, keeping the locked
        // section short.
        val snapshot = revisionMutex.withLock {
            val content = revisionTracker.append(chunk)
            if (
                claimStreamingSnapshot(
                    persistTurn = effectivePersistTurn,
                    isWaifuModeEnabled = isWaifuModeEnabled,
                    chatId = chatId,
                    lastPersistAt = lastStreamingPersistAt
                )
            ) {
                content.toString()
            } else {
                null
            }
        }
        // A null snapshot means the claim was refused, so the message and storage stay unchanged
        // for this chunk.
        if (snapshot != null) {
            (aiMessage.element ?: throw UninitializedPropertyAccessException("aiMessage")).content = snapshot
            persistStreamingSnapshot(
                chatId = chatId,
                delegate = delegate,
                aiMessage = aiMessage,
                content = snapshot
            )
        }
        if (!isWaifuModeEnabled.element) {
            delegate.tryEmitScrollToBottomThrottled(chatId)
        }
    }
}
