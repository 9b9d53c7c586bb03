/*
 * Screen state for token activity. It starts in loading mode with the daily view selected, and
 * rangeData stays null until data is set.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenActivityRangeData
import com.ai.assistance.operit.data.stats.TokenActivityViewMode

data class TokenActivityUiState(
    val loading: Boolean = true,
    val viewMode: TokenActivityViewMode = TokenActivityViewMode.DAILY,
    val rangeData: TokenActivityRangeData? = null
)
