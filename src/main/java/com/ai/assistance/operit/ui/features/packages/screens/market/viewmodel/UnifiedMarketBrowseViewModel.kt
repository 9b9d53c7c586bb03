package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import com.ai.assistance.operit.data.api.MarketV2Entry

/**
 * Tries each source in turn while the result is blank: publisher login, author login, publisherId,
 * then authorId, with any "gh_" prefix removed.
 */
internal fun MarketV2Entry.publisherLogin(): String = publisher?.login.orEmpty()
    .ifBlank { author?.login ?: "" }
    .ifBlank { publisherId.removePrefix("gh_").ifBlank { authorId.removePrefix("gh_") } }

internal fun MarketV2Entry.updatedTimestamp(): String = updatedAt ?: publishedAt ?: createdAt ?: ""

/**
 * A non-null stats.likes wins, even zero; otherwise each "+1" or "like" reaction adds its total,
 * at least one.
 */
internal fun MarketV2Entry.likeCount(): Int = stats?.likes ?: reactions.sumOf { item ->
    val reaction = item.reaction.ifBlank { item.content }
    if (reaction == "+1" || reaction.equals("like", ignoreCase = true)) item.total.coerceAtLeast(1) else 0
}
