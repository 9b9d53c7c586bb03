/*
 * Serializable usage window holding the percent used, an optional duration and an optional reset
 * time.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CodexUsageWindow(
    val usedPercent: Int,
    val windowDurationSeconds: Long?,
    val resetsAtEpochSeconds: Long?
) {
    /**
     * Clamped to 0–100, so usedPercent 130 gives 0 and -5 gives 100.
     */
    val remainingPercent: Int
        get() = (100 - usedPercent).coerceIn(0, 100)
}
