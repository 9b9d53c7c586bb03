/*
 * Swallows the first count values, tallying them in a shared counter, then forwards every later
 * value.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref

/**
 * Drop操作符收集器
 */
class DropEmitter<T>(
    private val dropped: Ref.IntRef,
    private val count: Int,
    private val collector: StreamCollector<T>
) {
    suspend operator fun invoke(value: T) {
        // With a count of zero or less, nothing is dropped.
        if (dropped.element < count) {
            dropped.element++
        } else {
            collector.emit(value)
        }
    }
}
