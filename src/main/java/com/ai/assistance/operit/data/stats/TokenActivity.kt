package com.ai.assistance.operit.data.stats

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** One day of the activity heatmap; [level] 0 (none) to 4 (most). */
data class TokenActivityDay(
    val date: LocalDate,
    val level: Int,
    val tokens: Long
)

/** Tokens per local day, as recorded, in [zone]. */
data class TokenActivitySnapshot(
    val zone: ZoneId,
    val dailyTokens: Map<LocalDate, Long>
)

/** The activity of one range: stats, every day, weeks (from Monday) and the running total. */
data class TokenActivityRangeData(
    val stats: TokenActivityStats,
    val daily: List<TokenActivityDay>,
    val weekly: List<TokenActivityWeek>,
    val cumulative: List<TokenActivityDay>
)

object TokenActivityAggregator {
    private const val LEVELS = 4

    /** Quartile level of [tokens] against the busiest value (0 only for no tokens). */
    private fun level(tokens: Long, peak: Long): Int =
        if (tokens <= 0L || peak <= 0L) 0 else ((tokens * LEVELS + peak - 1) / peak).toInt().coerceIn(1, LEVELS)

    fun rangeData(snapshot: TokenActivitySnapshot?, range: TokenStatsTimeRange): TokenActivityRangeData? {
        if (snapshot == null) return null
        val zone = snapshot.zone
        val first = Instant.ofEpochMilli(range.startMs).atZone(zone).toLocalDate()
        val last = Instant.ofEpochMilli(range.endExclusiveMs - 1).atZone(zone).toLocalDate()
        if (last.isBefore(first)) return null
        val days = generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(last) }.toList()
        val tokens = days.map { snapshot.dailyTokens[it] ?: 0L }
        val peak = tokens.maxOrNull() ?: 0L
        val daily = days.mapIndexed { i, d -> TokenActivityDay(d, level(tokens[i], peak), tokens[i]) }

        // Streaks: the current one ends today (or yesterday, while today has nothing yet).
        var longest = 0
        var run = 0
        daily.forEach { run = if (it.tokens > 0) run + 1 else 0; longest = maxOf(longest, run) }
        val today = LocalDate.now(zone)
        var current = 0
        var i = daily.indexOfLast { !it.date.isAfter(today) }
        if (i >= 0 && daily[i].tokens == 0L && daily[i].date == today) i--
        while (i >= 0 && daily[i].tokens > 0) { current++; i-- }

        val weeks = daily.groupBy { it.date.minusDays((it.date.dayOfWeek.value - 1).toLong()) }
            .map { (start, ds) -> start to ds.sumOf { it.tokens } }
        val weekPeak = weeks.maxOfOrNull { it.second } ?: 0L
        val weekly = weeks.map { (start, sum) ->
            TokenActivityWeek(start, sum, level(sum, weekPeak), if (weekPeak > 0) (sum * 100 / weekPeak).toInt() else 0)
        }
        var total = 0L
        val cumulative = daily.map { total += it.tokens; TokenActivityDay(it.date, it.level, total) }
        return TokenActivityRangeData(
            stats = TokenActivityStats(total, peak, current, longest),
            daily = daily,
            weekly = weekly,
            cumulative = cumulative
        )
    }
}
