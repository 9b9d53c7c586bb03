package com.ai.assistance.operit.util

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamCollector
import com.ai.assistance.operit.util.stream.stream
import com.ai.assistance.operit.util.streamnative.nativeMarkdownSplitByBlockString
import kotlin.jvm.internal.Ref

/**
 * Text to speak from a streamed markdown reply: code and XML blocks are left out (a newline marks
 * the pause), runs of newlines become one.
 */
fun Stream<String>.toTtsTextStream(): Stream<Char> {
    val source = this
    return stream {
        val lastCharWasNewline = Ref.BooleanRef().apply { element = true }
        source.nativeMarkdownSplitByBlockString().collect { group ->
            streamTtsTextGroup(group, lastCharWasNewline, this)
        }
    }
}

/** Emits [text] char by char, never two newlines in a row. */
internal suspend fun emitText(
    lastCharWasNewline: Ref.BooleanRef,
    collector: StreamCollector<Char>,
    text: String
) {
    for (c in text) {
        if (c == '\n') {
            if (!lastCharWasNewline.element) {
                collector.emit('\n')
                lastCharWasNewline.element = true
            }
        } else {
            collector.emit(c)
            lastCharWasNewline.element = false
        }
    }
}
