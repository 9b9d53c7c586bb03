/*
 * Turns text into a stream that emits one character at a time, from either a single string or a
 * stream of string chunks. It also holds a shared atomic counter for markdown node ids. The
 * chunked version carries over the source's text event channel and rollback prefix when the source
 * exposes them.
 */
package com.ai.assistance.operit.util.markdown

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamRollbackPrefix
import com.ai.assistance.operit.util.stream.TextStreamEventCarrier
import com.ai.assistance.operit.util.stream.stream
import com.ai.assistance.operit.util.stream.withRollbackPrefix
import com.ai.assistance.operit.util.stream.withTextEventChannel

import java.util.concurrent.atomic.AtomicLong

/**
 * AtomicLong starts at zero, and increments are atomic when called from several threads.
 */
internal val markdownNodeIdGenerator = AtomicLong()

fun String.toCharStream(): Stream<Char> =
    stream {
        for (char in this@toCharStream) {
            emit(char)
        }
    }

fun Stream<String>.toCharStream(): Stream<Char> {
    val source = this
    val charStream =
        stream {
            // Chunks are flattened in order, so chunks "ab" then "c" emit 'a', 'b', 'c'.
            source.collect { chunk ->
                for (char in chunk) {
                    emit(char)
                }
            }
        }
    // Keep the source's text events and rollback prefix on the character stream
    val carrier = source as? TextStreamEventCarrier
    val withEvents = carrier?.let { charStream.withTextEventChannel(it.eventChannel) } ?: charStream
    val rollbackPrefix = source as? StreamRollbackPrefix
    // The rollback prefix is applied after the event channel, so the result keeps both when the
    // source has both.
    return if (rollbackPrefix == null) {
        withEvents
    } else {
        withEvents.withRollbackPrefix(rollbackPrefix.rollbackPrefix)
    }
}
