/*
 * Emits a value only once the upstream stream has been quiet for the timeout. Each new value
 * restarts a delayed emit job, and the job and the latest value live in shared refs.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounce操作符收集器
 */
class DebounceCollect<T>(
    private val thisDebounce: Stream<T>,
    private val lastValue: Ref.ObjectRef<Any?>,
    private val lastEmitJob: Ref.ObjectRef<Job?>,
    private val timeout: Duration,
    private val collector: StreamCollector<T>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        thisDebounce.collect { value ->
            lastValue.element = value
            // Cancelling the pending job discards the earlier value, so only the last value of a
            // burst reaches the collector.
            lastEmitJob.element?.cancel()
            // The job is launched in the given scope, so collection keeps receiving values while
            // the delay runs.
            lastEmitJob.element = scope.launch {
                delay(timeout.inWholeMilliseconds)
                @Suppress("UNCHECKED_CAST")
                lastValue.element?.let { collector.emit(it as T) }
            }
        }
    }
}
