package com.ai.assistance.operit.core.chat

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger

/** Monotonic time in ms used to time the stages of one chat turn. */
fun messageTimingNow(): Long = SystemClock.elapsedRealtime()

/** Logs how long a stage of a chat turn took since [startedAtMs]. */
fun logMessageTiming(stage: String, startedAtMs: Long, details: String = "") {
    AppLogger.d("MessageTiming", "$stage +${messageTimingNow() - startedAtMs}ms $details")
}
