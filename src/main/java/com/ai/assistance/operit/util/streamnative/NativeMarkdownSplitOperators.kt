package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.markdown.toCharStream
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.stream.stream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** The markdown type a splitter session reports under this id, or null for an unknown id. */
fun Int.toMarkdownTypeOrNull(): MarkdownProcessorType? = MarkdownProcessorType.entries.getOrNull(this)

/**
 * Splits streamed markdown text into blocks (code, LaTeX, tables, XML, breaks, rules, plain text):
 * one group per block, each streaming its text. Flushes on each newline, every
 * [flushIntervalMs] and when [maxDeltaChars] are waiting.
 */
fun Stream<String>.nativeMarkdownSplitByBlockString(
    flushIntervalMs: Long? = null,
    maxDeltaChars: Int? = null
): Stream<StreamGroup<MarkdownProcessorType>> {
    val upstream = this
    return stream {
        coroutineScope {
            val groupChannel = Channel<StreamGroup<MarkdownProcessorType>>(Channel.UNLIMITED)
            launch {
                collectNativeMarkdownSplit(
                    sessionFactory = NativeMarkdownSplitter::createBlockSession,
                    flushIntervalMs = flushIntervalMs,
                    upstream = upstream,
                    debugTag = "nativeMarkdownSplitByBlock",
                    groupChannel = groupChannel,
                    maxDeltaChars = maxDeltaChars
                )
            }
            for (group in groupChannel) emit(group)
        }
    }
}

/** Splits the text of one block into plain text and inline LaTeX groups. */
fun Stream<String>.nativeMarkdownSplitByInlineString(
    flushIntervalMs: Long
): Stream<StreamGroup<MarkdownProcessorType>> =
    nativeMarkdownSplitByInlineStringWithInitialContent(flushIntervalMs, null, "")

/**
 * As [nativeMarkdownSplitByInlineString], continuing after [initialContent] (text already shown,
 * which is not emitted again).
 */
fun Stream<String>.nativeMarkdownSplitByInlineStringWithInitialContent(
    flushIntervalMs: Long,
    maxDeltaChars: Int?,
    initialContent: String
): Stream<StreamGroup<MarkdownProcessorType>> {
    val upstream = this.toCharStream()
    return stream {
        coroutineScope {
            SplitBySessionCollect(
                scope = this,
                collector = this@stream,
                sessionFactory = NativeMarkdownSplitter::createInlineSession,
                initialContent = initialContent,
                flushIntervalMs = flushIntervalMs,
                upstream = upstream,
                debugTag = "nativeMarkdownSplitByInline",
                maxDeltaChars = maxDeltaChars
            )
        }
    }
}

/** The splitting coroutine of [SplitBySessionCollect]. */
internal class SplitBySessionCollectBlock(
    private val sessionFactory: () -> NativeMarkdownSplitter.Session,
    private val initialContent: String,
    private val flushIntervalMs: Long?,
    private val upstream: Stream<Char>,
    private val debugTag: String,
    private val groupChannel: Channel<StreamGroup<MarkdownProcessorType>>,
    private val maxDeltaChars: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.collectNativeMarkdownSplit(
            sessionFactory = sessionFactory,
            initialContent = initialContent,
            flushIntervalMs = flushIntervalMs,
            upstream = upstream,
            debugTag = debugTag,
            groupChannel = groupChannel,
            maxDeltaChars = maxDeltaChars
        )
    }
}
