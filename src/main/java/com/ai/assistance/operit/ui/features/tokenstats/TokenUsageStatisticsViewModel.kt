package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsTimeRange
import com.ai.assistance.operit.data.stats.TokenStatsTimeRanges

import java.time.Instant
import java.time.ZoneId

/**
 * If today is day D in this zone, the range runs from D-29 00:00 to D+1 00:00. That is 30 whole
 * local days, with today included and the end exclusive.
 */
private fun defaultDateRange(
    nowMs: Long,
    zone: ZoneId
): TokenStatsTimeRange {
    val endDate = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
    val startDate = endDate.minusDays(29)
    val start = startDate.atStartOfDay(zone).toInstant().toEpochMilli()
    val endExclusive = endDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    return TokenStatsTimeRanges.customRange(start, endExclusive)
}
