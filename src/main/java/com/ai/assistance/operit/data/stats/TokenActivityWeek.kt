/*
 * Holds one week's token total from its start date, with level and bar height.
 */
package com.ai.assistance.operit.data.stats

import java.time.LocalDate

data class TokenActivityWeek(
    val startDate: LocalDate,
    val tokens: Long,
    val level: Int,
    val barHeight: Int
)
