/*
 * Emits a value only while the shared countdown is positive, then decrements it.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref

internal suspend fun takeEmit(it: Any?, remaining: Ref.IntRef, collector: StreamCollector<Any?>) {
    if (remaining.element > 0) {
        collector.emit(it)
        remaining.element = remaining.element - 1
    }
}
