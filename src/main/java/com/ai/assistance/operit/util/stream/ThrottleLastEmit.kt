/*
 * Stores every value as pending and emits the newest one once a window has passed since the last
 * emission; values inside the window are overwritten, and only a later call can emit them.
 */
package com.ai.assistance.operit.util.stream

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

internal suspend fun throttleLastEmit(it: Any?, pendingValue: Ref.ObjectRef<Any?>, hasPending: Ref.BooleanRef, lastEmitTime: Ref.LongRef, windowDuration: Duration, collector: StreamCollector<Any?>) {
    val now = System.currentTimeMillis()
    pendingValue.element = it
    hasPending.element = true
    if (now - lastEmitTime.element >= windowDuration.inWholeMilliseconds) {
        lastEmitTime.element = now
        if (hasPending.element) {
            val value = pendingValue.element
            // A null value is never emitted and stays pending, yet the timestamp above has already
            // restarted the window.
            if (value != null) {
                collector.emit(value)
                hasPending.element = false
            }
        }
    }
}
