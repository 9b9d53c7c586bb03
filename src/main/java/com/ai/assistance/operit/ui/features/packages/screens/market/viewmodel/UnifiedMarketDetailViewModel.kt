package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import com.ai.assistance.operit.data.api.MarketV2Entry

/**
 * Same rule as likeCount: stats first, else summed like reactions.
 */
internal fun MarketV2Entry.marketLikeCount(): Int = stats?.likes ?: reactions.sumOf { item ->
    val reaction = item.reaction.ifBlank { item.content }
    if (reaction == "+1" || reaction.equals("like", ignoreCase = true)) item.total.coerceAtLeast(1) else 0
}
