/*
 * Forwards a value only when it is not equal to the last forwarded one, which the shared ref
 * remembers.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref

/**
 * DistinctUntilChanged操作符收集器
 */
class DistinctUntilChangedEmitter<T>(
    private val lastValue: Ref.ObjectRef<Any?>,
    private val collector: StreamCollector<T>
) {
    suspend operator fun invoke(value: T) {
        // The NoValue sentinel check lets the first value through, even if it is null.
        if (lastValue.element === NoValue || lastValue.element != value) {
            lastValue.element = value
            collector.emit(value)
        }
    }
}
