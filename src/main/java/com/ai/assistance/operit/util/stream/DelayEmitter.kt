/*
 * Suspends for the duration, truncated to whole milliseconds, before forwarding each value to the
 * collector.
 */
package com.ai.assistance.operit.util.stream

import kotlin.time.Duration
import kotlinx.coroutines.delay

/**
 * Delay操作符
 *
 * 延迟发送每个元素
 */
internal class DelayEmitter<T>(
    private val duration: Duration,
    private val collector: StreamCollector<T>
) {
    suspend operator fun invoke(value: T) {
        delay(duration.inWholeMilliseconds)
        collector.emit(value)
    }
}
