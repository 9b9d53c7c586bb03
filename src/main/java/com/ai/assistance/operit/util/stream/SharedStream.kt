package com.ai.assistance.operit.util.stream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/**
 * A hot stream: every collector sees the values emitted while it collects, plus up to `replay`
 * earlier ones. Collection ends when the stream is closed.
 */
interface SharedStream<out T> : Stream<T> {
    val replayCache: List<T>
}

/** A [SharedStream] that is fed by calling [emit]. */
interface MutableSharedStream<T> : SharedStream<T>, StreamCollector<T> {
    fun resetReplayCache()
}

fun <T> MutableSharedStream(replay: Int = 0): MutableSharedStream<T> = MutableSharedStreamImpl(replay)

class MutableSharedStreamImpl<T>(replay: Int) : MutableSharedStream<T> {
    private object Closed

    // No extra buffer is needed: with a replay cache, emit only waits for slow collectors.
    private val flow = MutableSharedFlow<Any?>(replay = replay.coerceAtLeast(0))

    @Volatile
    private var closed = false

    @Suppress("UNCHECKED_CAST")
    override val replayCache: List<T>
        get() = flow.replayCache.filter { it !== Closed } as List<T>

    override suspend fun emit(value: T) {
        check(!closed) { "MutableSharedStream is closed" }
        flow.emit(value)
    }

    override fun resetReplayCache() {
        flow.resetReplayCache()
        if (closed) flow.tryEmit(Closed)
    }

    /** Ends the stream: collectors finish after the values emitted so far. */
    suspend fun close() {
        if (closed) return
        closed = true
        flow.emit(Closed)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<T>) {
        flow.onSubscription { if (closed && flow.replayCache.lastOrNull() !== Closed) emit(Closed) }
            .takeWhile { it !== Closed }.collect { collector.emit(it as T) }
    }
}

/**
 * Runs this stream once in [scope] and shares its values with every collector of the result.
 * EAGERLY starts at once; LAZILY starts with the first collect.
 */
fun <T> Stream<T>.share(
    scope: CoroutineScope,
    replay: Int = 0,
    started: StreamStart = StreamStart.EAGERLY
): SharedStream<T> {
    val source = this
    val shared = MutableSharedStreamImpl<T>(replay)
    var startedOnce = false
    fun start() {
        if (startedOnce) return
        startedOnce = true
        scope.launch {
            try {
                source.collect { shared.emit(it) }
            } finally {
                shared.close()
            }
        }
    }
    if (started == StreamStart.EAGERLY) start()
    return object : SharedStream<T> {
        override val replayCache: List<T> get() = shared.replayCache

        override suspend fun collect(collector: FlowCollector<T>) {
            synchronized(shared) { start() }
            shared.collect(collector)
        }
    }
}
