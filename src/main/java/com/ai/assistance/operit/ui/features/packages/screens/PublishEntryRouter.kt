/*
 * Picks a publish-version callback from a full entry's market type and passes along whether the
 * summary's relation is "owner". SCRIPT and PACKAGE go to the artifact callback, and SKILL and MCP
 * go to the repo callback.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType

internal class PublishEntryRouter(
    private val onNavigateToPublishArtifactVersion: (MarketV2Entry, Boolean) -> Unit,
    private val target: MarketV2PublisherEntrySummary,
    private val onNavigateToPublishRepoVersion: (MarketStatsType, MarketV2Entry, Boolean) -> Unit
) : (MarketV2Entry) -> Unit {
    override fun invoke(fullEntry: MarketV2Entry) {
        when (val type = fullEntry.marketStatsType()) {
            // An entry without a market type is dropped silently, and no callback runs.
            null -> Unit
            MarketStatsType.SCRIPT, MarketStatsType.PACKAGE -> {
                // The flag is true only when relation equals "owner" exactly, so "Owner" yields
                // false.
                onNavigateToPublishArtifactVersion(fullEntry, target.relation == "owner")
            }
            MarketStatsType.SKILL, MarketStatsType.MCP -> {
                // Unlike the artifact callback, this one also receives the matched type, either
                // SKILL or MCP.
                onNavigateToPublishRepoVersion(type, fullEntry, target.relation == "owner")
            }
        }
    }
}
