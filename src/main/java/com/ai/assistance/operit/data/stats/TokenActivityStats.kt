/*
 * Holds token totals, peak usage and streak counts, all defaulting to zero.
 */
package com.ai.assistance.operit.data.stats

data class TokenActivityStats(
    val totalTokens: Long = 0L,
    val peakTokens: Long = 0L,
    val currentStreak: Int = 0,
    val longestStreak: Int = 0
)
