/*
 * Handles one incoming string chunk: appends it to both the full-content and delta buffers under
 * the text mutex, then decides whether to flush the delta now or leave it for the timer or a later
 * chunk.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamGroup

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal suspend fun SplitBySessionStringCollect(
        s: String,
        flushIntervalMs: Long?,
        maxDeltaChars: Int?,
        mutex: Mutex,
        fullContent: StringBuilder,
        deltaBuffer: StringBuilder,
        flushMutex: Mutex,
        session: NativeMarkdownSplitter.Session,
        activePluginChannelRef: Ref.ObjectRef<Channel<String>>,
        defaultTextChannelRef: Ref.ObjectRef<Channel<String>>,
        activeTagRef: Ref.ObjectRef<MarkdownProcessorType?>,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // With neither a flush interval nor a size limit configured, every chunk is flushed as soon as
    // it arrives.
    val shouldFlushImmediately = (flushIntervalMs == null && maxDeltaChars == null)
    // 流内容同时写入完整内容和 delta 缓冲区
    // 如果包含换行，也立即刷新
    // 如果 delta 缓冲区已有一定长度，也立即刷新
    val hasNewline = s.indexOf('\n') >= 0
    val needFlush =
            mutex.withLock {
                fullContent.append(s)
                deltaBuffer.append(s)

                when {
                    hasNewline -> true
                    // A size limit of zero or less is ignored; for example, with a limit of 40 and
                    // a buffer at 35, a 6-character chunk brings it to 41 and triggers a flush.
                    maxDeltaChars != null &&
                            maxDeltaChars > 0 &&
                            deltaBuffer.length >= maxDeltaChars -> true
                    else -> false
                }
            }
    if (shouldFlushImmediately || needFlush) {
        // The call sits outside withLock, so the text mutex is free while flushDelta, which is
        // handed it as textMutex, runs.
        flushDelta(
                flushMutex = flushMutex,
                textMutex = mutex,
                session = session,
                pluginChannel = activePluginChannelRef,
                defaultChannel = defaultTextChannelRef,
                currentPluginType = activeTagRef,
                pendingBuilder = deltaBuffer,
                textBuilder = fullContent,
                groupChannel = groupChannel
        )
    }
}
