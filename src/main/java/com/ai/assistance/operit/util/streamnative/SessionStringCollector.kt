/*
 * Takes streamed text chunks and appends each one to a full-content builder and a pending delta
 * builder under a mutex. It then decides whether to flush the delta at once rather than leave it
 * for a timed flush. The flush gets the same builders, locks, session, group channel and boxed
 * channel and tag references.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamGroup
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

private class SessionStringCollector(
    private val flushIntervalMs: Long?,
    private val maxDeltaChars: Int?,
    private val mutex: Mutex,
    private val fullContent: StringBuilder,
    private val deltaBuffer: StringBuilder,
    private val flushMutex: Mutex,
    private val session: NativeMarkdownSplitter.Session,
    private val activePluginChannel: Ref.ObjectRef<Channel<String>>,
    private val defaultTextChannel: Ref.ObjectRef<Channel<String>>,
    private val activeTag: Ref.ObjectRef<MarkdownProcessorType?>,
    private val groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Without an interval or a size limit every chunk is flushed right away
        val flushNow = flushIntervalMs == null && maxDeltaChars == null

        // A newline or a full delta buffer also forces a flush
        val shouldFlush =
            mutex.withLock {
                // Both appends sit in one locked block, so no other holder of mutex sees one
                // builder updated without the other.
                fullContent.append(value)
                deltaBuffer.append(value)

                // The size test only counts for a positive limit: with maxDeltaChars 200, a
                // 120-char buffer plus an 80-char chunk reaches 200 and flushes, while 0 or null
                // turns the test off.
                value.contains('\n') ||
                    (maxDeltaChars != null && maxDeltaChars > 0 && deltaBuffer.length >= maxDeltaChars)
            }

        // flushDelta is called after withLock returns, so mutex is not held when it is passed in
        // as textMutex; with both settings null, even an empty chunk triggers a flush.
        if (flushNow || shouldFlush) {
            flushDelta(
                flushMutex = flushMutex,
                textMutex = mutex,
                session = session,
                pluginChannel = activePluginChannel,
                defaultChannel = defaultTextChannel,
                currentPluginType = activeTag,
                pendingBuilder = deltaBuffer,
                textBuilder = fullContent,
                groupChannel = groupChannel
            )
        }
    }
}
