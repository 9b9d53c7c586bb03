/*
 * Forwards every stream value to the collector while a timer, kept in the shared Ref so the caller
 * can cancel it, emits timeoutValue once timeoutMs pass without a new value.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 超时触发收集（用于timeoutTrigger操作符）
 */
suspend fun <T> CoroutineScope.timeoutTriggerCollect(
    timeoutJob: Ref.ObjectRef<Job?>,
    stream: Stream<T>,
    collector: StreamCollector<T>,
    timeoutMs: Long,
    timeoutValue: T
) {
    // 启动计时器
    timeoutJob.element = launch {
        timeoutTriggerTimer(stream, timeoutMs, timeoutValue, collector)
    }

    // 每收到一个值就重启计时器
    stream.collect { value ->
        timeoutJob.element?.cancel()
        // Relaunching resets the countdown; a long silence yields only one timeoutValue, because
        // the timer never relaunches itself.
        timeoutJob.element = launch {
            timeoutTriggerTimer(stream, timeoutMs, timeoutValue, collector)
        }
        collector.emit(value)
    }
}

/**
 * timeoutTrigger 的计时器方法
 */
private suspend fun <T> timeoutTriggerTimer(
    stream: Stream<T>,
    timeoutMs: Long,
    timeoutValue: T,
    collector: StreamCollector<T>
) {
    delay(timeoutMs)
    // 超时时只发射默认值，不取消原始流的收集
    collector.emit(timeoutValue)
}
