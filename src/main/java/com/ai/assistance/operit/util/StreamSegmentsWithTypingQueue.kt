/*
 * Paces text segments like typing: a child coroutine fills an unbounded channel from the source
 * stream, while this coroutine drains it, pausing before each emit.
 */
package com.ai.assistance.operit.util

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamCollector
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

internal suspend fun streamSegmentsWithTypingQueue(
    collector: StreamCollector<String>,
    charDelayMs: Int,
    sourceStream: Stream<String>,
    removePunctuation: Boolean
) = coroutineScope {
    // An unlimited channel means sends never suspend, so reading the source can run ahead of the
    // slower, paced output.
    val queue = Channel<String>(Channel.UNLIMITED)
    val producer = launch {
        queue.producerJob(sourceStream, removePunctuation)
    }

    var isFirst = true
    // This loop ends only when the channel is closed, and suspends between segments until then.
    for (segment in queue) {
        val delayMs =
            WaifuMessageProcessor.calculateTypingDelayMs(segment.length, charDelayMs, isFirst)
        if (delayMs > 0) {
            delay(delayMs)
        }
        collector.emit(segment)
        isFirst = false
    }

    producer.join()
}
