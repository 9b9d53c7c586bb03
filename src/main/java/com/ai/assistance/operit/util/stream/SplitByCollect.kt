/*
 * Turns a character stream into a stream of plugin groups, with the splitter running in a child
 * coroutine and this coroutine relaying its output.
 */
package com.ai.assistance.operit.util.stream

import com.ai.assistance.operit.util.stream.plugins.StreamPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * 以上游流作为切分源：先启动协程消费上游并驱动 [splitByUpstream]，切分出的分组通过 [Channel] 传出，
 * 再逐个发给下游。
 */
@PublishedApi
internal suspend fun CoroutineScope.splitByCollect(
    collector: StreamCollector<in StreamGroup<StreamPlugin>>,
    plugins: List<StreamPlugin>,
    upstream: Stream<Char>
) {
    // Unlimited capacity lets the splitter send without waiting on a slow downstream, so groups
    // queue in memory meanwhile.
    val subChannel = Channel<StreamGroup<StreamPlugin>>(Channel.Factory.UNLIMITED)
    launch { splitByUpstream(plugins, subChannel, upstream) }
    // The loop ends only when the channel is closed, so this call returns only after the sending
    // side closes it.
    for (item in subChannel) {
        collector.emit(item)
    }
}
