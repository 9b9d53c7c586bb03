package com.ai.assistance.operit.util

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream
import kotlinx.coroutines.channels.Channel

/**
 * "Waifu" mode: a reply is sent as separate short messages, one per sentence, each after a
 * delay as if typed.
 */
object WaifuMessageProcessor {
    private const val MIN_TYPING_DELAY_MS = 300L
    private const val MAX_TYPING_DELAY_MS = 4000L

    /**
     * Typing time for a segment of [length] characters at [charDelayMs] each, kept within
     * 0.3–4 s. The first segment comes at once (the reply itself was the wait).
     */
    fun calculateTypingDelayMs(length: Int, charDelayMs: Int, isFirst: Boolean): Long {
        if (isFirst || charDelayMs <= 0 || length <= 0) return 0L
        return (length.toLong() * charDelayMs).coerceIn(MIN_TYPING_DELAY_MS, MAX_TYPING_DELAY_MS)
    }

    /** The reply as sentence segments, each emitted after its typing delay. */
    fun segmentsWithTypingDelay(
        sourceStream: Stream<String>,
        charDelayMs: Int,
        removePunctuation: Boolean
    ): Stream<String> = stream {
        streamSegmentsWithTypingQueue(this, charDelayMs, sourceStream, removePunctuation)
    }

    private const val SENTENCE_ENDS = "。！？!?…\n"
    private const val CLOSERS = "\"”’」』)）"
    private const val TRAILING_PUNCTUATION = "。.，,、；;！!～~…"

    /**
     * Cuts complete sentences off the front of [buffer]. A '.' ends a sentence only before
     * whitespace. Returns them, trimmed and non-empty.
     */
    internal fun takeSentences(buffer: StringBuilder): List<String> {
        val result = ArrayList<String>()
        var start = 0
        var i = 0
        while (i < buffer.length) {
            val c = buffer[i]
            val isEnd = c in SENTENCE_ENDS ||
                (c == '.' && i + 1 < buffer.length && buffer[i + 1].isWhitespace())
            if (isEnd) {
                var end = i + 1
                while (end < buffer.length && buffer[end] != '\n' &&
                    (buffer[end] in SENTENCE_ENDS || buffer[end] in CLOSERS)
                ) end++
                // A closing mark may still follow in the next chunk.
                if (end == buffer.length && c != '\n') break
                buffer.substring(start, end).trim().takeIf { it.isNotEmpty() }?.let { result.add(it) }
                start = end
                i = end
                continue
            }
            i++
        }
        buffer.delete(0, start)
        return result
    }

    internal fun cleanSegment(segment: String, removePunctuation: Boolean): String =
        if (removePunctuation) segment.trimEnd { it in TRAILING_PUNCTUATION || it.isWhitespace() } else segment
}

/**
 * Reads the reply from [sourceStream], sends each sentence to this queue (without trailing
 * punctuation when [removePunctuation]), then the rest, and closes the queue.
 */
internal suspend fun Channel<String>.producerJob(sourceStream: Stream<String>, removePunctuation: Boolean) {
    val buffer = StringBuilder()
    try {
        sourceStream.collect { chunk ->
            buffer.append(chunk)
            for (sentence in WaifuMessageProcessor.takeSentences(buffer)) {
                val segment = WaifuMessageProcessor.cleanSegment(sentence, removePunctuation)
                if (segment.isNotEmpty()) send(segment)
            }
        }
        val rest = WaifuMessageProcessor.cleanSegment(buffer.toString().trim(), removePunctuation)
        if (rest.isNotEmpty()) send(rest)
    } finally {
        close()
    }
}
