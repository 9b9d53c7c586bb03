/*
 * Holds the token total for the span from startDate to endDate.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import java.time.LocalDate

internal data class TokenActivitySeriesPoint(
    val startDate: LocalDate,
    val endDate: LocalDate,
    val tokens: Long
)
