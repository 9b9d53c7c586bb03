/*
 * Runs the splitting work in a child coroutine launched on the given scope and relays each group
 * it produces to the collector, in the order sent. The two sides share only groupChannel, so emit
 * is called from the caller's coroutine and never from the launched block.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamCollector
import com.ai.assistance.operit.util.stream.StreamGroup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 在子协程中切分上游内容，并把产生的分组按顺序转发给 collector。
 */
internal suspend fun SplitBySessionCollect(
        scope: CoroutineScope,
        collector: StreamCollector<StreamGroup<MarkdownProcessorType>>,
        sessionFactory: () -> NativeMarkdownSplitter.Session,
        initialContent: String,
        flushIntervalMs: Long?,
        upstream: Stream<Char>,
        debugTag: String,
        maxDeltaChars: Int?
) {
    // Unbounded capacity means sends from the splitting block never wait for a slow collector.
    val groupChannel = Channel<StreamGroup<MarkdownProcessorType>>(capacity = Channel.UNLIMITED)
    scope.launch(
            block =
                    SplitBySessionCollectBlock(
                            sessionFactory = sessionFactory,
                            initialContent = initialContent,
                            flushIntervalMs = flushIntervalMs,
                            upstream = upstream,
                            debugTag = debugTag,
                            groupChannel = groupChannel,
                            maxDeltaChars = maxDeltaChars
                    )
    )
    // Iteration suspends until the next group arrives and stops only once groupChannel is closed;
    // if it is never closed, this function never returns.
    for (g in groupChannel) {
        collector.emit(g)
    }
}
