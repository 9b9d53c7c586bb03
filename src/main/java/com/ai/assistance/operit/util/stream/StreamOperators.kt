package com.ai.assistance.operit.util.stream

import com.ai.assistance.operit.util.stream.plugins.StreamPlugin
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// === Operators of Stream ===

fun <T, R> Stream<T>.map(transform: suspend (T) -> R): Stream<R> {
    val source = this
    return stream { source.collect { emit(transform(it)) } }
}

fun <T> Stream<T>.filter(predicate: suspend (T) -> Boolean): Stream<T> {
    val source = this
    return stream { source.collect { if (predicate(it)) emit(it) } }
}

/** Each value becomes a stream; those streams are collected one after another. */
fun <T, R> Stream<T>.flatMap(transform: suspend (T) -> Stream<R>): Stream<R> {
    val source = this
    return stream { source.collect { value -> transform(value).collect { emit(it) } } }
}

/** Every value of this stream, then every value of [other]. */
fun <T> Stream<T>.concat(other: Stream<T>): Stream<T> {
    val first = this
    return stream {
        val firstCollector = ConcatWithFirst(this)
        first.collect { firstCollector(it) }
        val secondCollector = ConcatWithSecond(this)
        other.collect { secondCollector(it) }
    }
}

/** Each value is emitted [duration] after it arrives. */
fun <T> Stream<T>.delay(duration: Duration): Stream<T> {
    val source = this
    return stream {
        val emitter = DelayEmitter(duration, this)
        source.collect { emitter(it) }
    }
}

/** Only a value followed by [timeout] of quiet is emitted (the last of each burst). */
fun <T> Stream<T>.debounce(timeout: Duration): Stream<T> {
    val source = this
    return stream {
        coroutineScope {
            DebounceCollect(source, Ref.ObjectRef(), Ref.ObjectRef<Job?>(), timeout, this@stream)
                .invoke(this)
        }
    }
}

/** A value equal to the one before it is dropped. */
fun <T> Stream<T>.distinctUntilChanged(): Stream<T> {
    val source = this
    return stream {
        val lastValue = Ref.ObjectRef<Any?>().apply { element = NoValue }
        val emitter = DistinctUntilChangedEmitter(lastValue, this)
        source.collect { emitter(it) }
    }
}

/** The first [count] values are dropped. */
fun <T> Stream<T>.drop(count: Int): Stream<T> {
    val source = this
    return stream {
        val emitter = DropEmitter(Ref.IntRef(), count, this)
        source.collect { emitter(it) }
    }
}

/** Only the first [count] values; collection of this stream stops after them. */
fun <T> Stream<T>.take(count: Int): Stream<T> {
    val source = this
    return stream {
        if (count <= 0) return@stream
        val remaining = Ref.IntRef().apply { element = count }
        @Suppress("UNCHECKED_CAST")
        val collector = this as StreamCollector<Any?>
        try {
            source.collect {
                takeEmit(it, remaining, collector)
                if (remaining.element <= 0) throw TakeCompletedException()
            }
        } catch (_: TakeCompletedException) {
            // The wanted values are all out.
        }
    }
}

/** The first value of each [window] passes; the others in that window are dropped. */
fun <T> Stream<T>.throttleFirst(window: Duration): Stream<T> {
    val source = this
    return stream {
        val lastEmitTime = Ref.LongRef().apply { element = Long.MIN_VALUE / 2 }
        @Suppress("UNCHECKED_CAST")
        val collector = this as StreamCollector<Any?>
        source.collect { throttleFirstEmit(it, lastEmitTime, window, collector) }
    }
}

/**
 * At most one value per [window]: the newest one. A value still pending when the stream ends is
 * emitted then.
 */
fun <T> Stream<T>.throttleLast(window: Duration): Stream<T> {
    val source = this
    return stream {
        val pendingValue = Ref.ObjectRef<Any?>()
        val hasPending = Ref.BooleanRef()
        val lastEmitTime = Ref.LongRef().apply { element = Long.MIN_VALUE / 2 }
        @Suppress("UNCHECKED_CAST")
        val collector = this as StreamCollector<Any?>
        source.collect {
            throttleLastEmit(it, pendingValue, hasPending, lastEmitTime, window, collector)
        }
        val last = pendingValue.element
        if (hasPending.element && last != null) {
            collector.emit(last)
        }
    }
}

/** Fails with [TimeoutException] when a value comes more than [timeout] after the one before. */
fun <T> Stream<T>.timeout(timeout: Duration): Stream<T> {
    val source = this
    return stream {
        val lastEmissionTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        @Suppress("UNCHECKED_CAST")
        val collector = this as StreamCollector<Any?>
        source.collect { timeoutEmit(it, lastEmissionTime, timeout, collector) }
    }
}

/**
 * Emits [timeoutValue] (when not null) and fails with [TimeoutException] when this stream stays
 * quiet for [timeout]; each value restarts the wait.
 */
fun <T> Stream<T>.timeoutTrigger(timeout: Duration, timeoutValue: T? = null): Stream<T> {
    val source = this
    return stream {
        @Suppress("UNCHECKED_CAST")
        val collector = this as StreamCollector<Any?>
        val trigger = stream<Unit> { emit(Unit) }
        coroutineScope {
            var watchdog = launch { collector.emitTimeoutTrigger(trigger, timeout, timeoutValue) }
            source.collect {
                watchdog.cancel()
                collector.emit(it)
                watchdog = launch { collector.emitTimeoutTrigger(trigger, timeout, timeoutValue) }
            }
            watchdog.cancel()
        }
    }
}

/**
 * Emits [timeoutValue] each time this stream stays quiet for [timeoutMs], and goes on with the
 * stream's values.
 */
fun <T> Stream<T>.timeoutTrigger(timeoutMs: Long, timeoutValue: T): Stream<T> {
    val source = this
    return stream {
        val timeoutJob = Ref.ObjectRef<Job?>()
        coroutineScope {
            timeoutTriggerCollect(timeoutJob, source, this@stream, timeoutMs, timeoutValue)
            timeoutJob.element?.cancel()
        }
    }
}

// === Splitting by plugins ===

/**
 * Splits a character stream into consecutive groups: text a plugin claims goes to a group tagged
 * with that plugin, all other text to groups tagged null.
 */
fun Stream<Char>.splitBy(plugins: List<StreamPlugin>): Stream<StreamGroup<StreamPlugin>> {
    val upstream = this
    return stream { coroutineScope { splitByCollect(this@stream, plugins, upstream) } }
}

/** [splitBy] for a stream of text chunks. */
fun Stream<String>.splitByString(plugins: List<StreamPlugin>): Stream<StreamGroup<StreamPlugin>> {
    val source = this
    return stream<Char> { source.collect { emitChars(this, it) } }.splitBy(plugins)
}

internal suspend fun splitByUpstream(
    plugins: List<StreamPlugin>,
    groupChannel: Channel<StreamGroup<StreamPlugin>>,
    upstream: Stream<Char>
) {
    coroutineScope { SplitByCollector(plugins, groupChannel, upstream).run(this) }
}
