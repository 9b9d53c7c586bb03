/*
 * Repeatedly waits a fixed interval and then hands the shared delta buffer, full text, active
 * channels and group channel to flushDelta, so buffered text is pushed out on a timer and not only
 * when a chunk arrives.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamGroup

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

// 按固定间隔循环刷新 delta 缓冲区
internal suspend fun FlushJob(
        flushIntervalMs: Long,
        flushMutex: Mutex,
        mutex: Mutex,
        session: NativeMarkdownSplitter.Session,
        activePluginChannelRef: Ref.ObjectRef<Channel<String>>,
        defaultTextChannelRef: Ref.ObjectRef<Channel<String>>,
        activeTagRef: Ref.ObjectRef<MarkdownProcessorType?>,
        deltaBuffer: StringBuilder,
        fullContent: StringBuilder,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // The loop has no exit of its own; it ends only when the calling coroutine is cancelled, which
    // delay observes.
    while (true) {
        delay(flushIntervalMs)
        // The call is unconditional, so it happens on every tick even if no new text arrived since
        // the last one.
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
