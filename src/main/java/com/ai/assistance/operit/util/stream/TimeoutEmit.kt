/*
 * Throws TimeoutException if the gap since the previous emission exceeds the timeout; otherwise
 * records the time and emits.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

internal suspend fun timeoutEmit(value: Any?, lastEmissionTime: Ref.LongRef, timeout: Duration, collector: StreamCollector<Any?>) {
    val currentTime = System.currentTimeMillis()
    // A gap exactly equal to the timeout still passes; only a longer gap throws.
    if (currentTime - lastEmissionTime.element > timeout.inWholeMilliseconds) {
        throw TimeoutException("Stream timed out after $timeout")
    }
    lastEmissionTime.element = currentTime
    collector.emit(value)
}
