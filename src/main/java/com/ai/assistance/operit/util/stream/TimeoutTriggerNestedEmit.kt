/*
 * Has the same body as emitTimeoutTrigger: it drains the delayed trigger, emits a non-null
 * fallback, and always throws TimeoutException.
 */
package com.ai.assistance.operit.util.stream

import kotlin.time.Duration

@PublishedApi
internal suspend fun StreamCollector<Any?>.emitNestedTimeoutTrigger(
    trigger: Stream<*>,
    timeoutDuration: Duration,
    timeoutValue: Any?,
) {
    trigger.delay(timeoutDuration).collect {}
    if (timeoutValue != null) {
        emit(timeoutValue)
    }
    throw TimeoutException("Stream timeoutTrigger after $timeoutDuration")
}
