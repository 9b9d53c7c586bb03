package com.ai.assistance.operit.util.stream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The app's own cold stream: each collect runs the producer again from the start and hands its
 * values, in order, to the collector. Streams made from channels can be collected only once.
 */
interface Stream<out T> {
    suspend fun collect(collector: FlowCollector<T>)
}

/**
 * Receives the values of a [Stream]. The `stream { emit(x) }` builder runs with one as receiver.
 */
interface StreamCollector<in T> : FlowCollector<T>

/**
 * One split-out block of a stream: the text of the block arrives on [stream]; [tag] says what
 * made the block (a plugin, a markdown type) and is null for plain text.
 */
class StreamGroup<T>(
    val tag: T?,
    val stream: Stream<String>,
    val children: List<StreamGroup<*>> = emptyList()
)

/** Marks "nothing seen yet" where null is a valid value. */
object NoValue

private class BlockStream<T>(
    private val block: suspend StreamCollector<T>.() -> Unit
) : Stream<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        val target = collector as? StreamCollector<T> ?: object : StreamCollector<T> {
            override suspend fun emit(value: T) = collector.emit(value)
        }
        target.block()
    }
}

/** Builds a cold stream: [block] runs on each collect and emits its values. */
fun <T> stream(block: suspend StreamCollector<T>.() -> Unit): Stream<T> = BlockStream(block)

/** A [Flow] seen as a [Stream]. */
fun <T> Flow<T>.asStream(): Stream<T> {
    val flow = this
    return stream { flow.collect { emit(it) } }
}

/** Logger for the stream library's failures. */
object StreamLogger {
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        com.ai.assistance.operit.util.AppLogger.e(tag, msg, throwable)
    }
}
