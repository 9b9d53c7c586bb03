/*
 * Emits a string's characters to the collector one by one, in order.
 */
package com.ai.assistance.operit.util.stream

@PublishedApi
internal suspend fun emitChars(collector: StreamCollector<in Char>, str: String) {
    for (i in str.indices) {
        collector.emit(str[i])
    }
}
