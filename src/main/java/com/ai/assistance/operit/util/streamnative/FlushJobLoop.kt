/*
 * Runs an endless timed loop that calls flushDelta once per interval with the splitter session,
 * both mutexes, both builders, the boxed channel and tag references and the group channel. The
 * channels and tag are read through Ref boxes, so each pass uses whatever values were last stored
 * in them.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

private class FlushJobLoop(
    private val flushIntervalMs: Long,
    private val flushMutex: Mutex,
    private val mutex: Mutex,
    private val session: NativeMarkdownSplitter.Session,
    private val activePluginChannel: Ref.ObjectRef<Channel<String>>,
    private val defaultTextChannel: Ref.ObjectRef<Channel<String>>,
    private val activeTag: Ref.ObjectRef<MarkdownProcessorType?>,
    private val deltaBuffer: StringBuilder,
    private val fullContent: StringBuilder,
    private val groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // Periodically flushes the buffered delta until the job is cancelled
    suspend fun invoke(scope: CoroutineScope) {
        // Waiting first puts the first flush one full interval after start; with 100 ms it runs at
        // about 100 ms, not at 0.
        delay(flushIntervalMs)
        // Nothing breaks out of this loop; cancellation reaching a suspension point, such as
        // delay, is its only way out.
        while (true) {
            // The arguments match the immediate flush in SessionStringCollector, so timed and
            // forced flushes call flushDelta the same way.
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
            delay(flushIntervalMs)
        }
    }
}
