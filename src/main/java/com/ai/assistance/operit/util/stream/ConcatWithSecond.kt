/*
 * Passes each value it is invoked with to the wrapped collector's emit, unchanged.
 */
package com.ai.assistance.operit.util.stream

/**
 * 第二个流收集器
 */
class ConcatWithSecond<T>(private val collector: StreamCollector<T>) {
    suspend operator fun invoke(value: T) = collector.emit(value)
}
