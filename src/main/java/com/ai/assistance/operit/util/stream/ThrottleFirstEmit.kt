/*
 * Keeps the first value in each time window and drops the rest; the shared timestamp marks the
 * last emission.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

internal suspend fun throttleFirstEmit(it: Any?, lastEmitTime: Ref.LongRef, windowDuration: Duration, collector: StreamCollector<Any?>) {
    val now = System.currentTimeMillis()
    if (now - lastEmitTime.element >= windowDuration.inWholeMilliseconds) {
        lastEmitTime.element = now
        collector.emit(it)
    }
}
