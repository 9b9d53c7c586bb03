/*
 * Serializable snapshot pairing a plan type with five-hour and seven-day usage windows, each
 * nullable.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CodexUsageSnapshot(
    val planType: String?,
    val fiveHourWindow: CodexUsageWindow?,
    val sevenDayWindow: CodexUsageWindow?
)
