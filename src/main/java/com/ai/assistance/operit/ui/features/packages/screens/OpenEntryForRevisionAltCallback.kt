/*
 * Starts a revision for one publisher entry by handing it to the view model with a
 * PublishEntryRouterAlt bound to that same entry. The router then routes whatever full
 * MarketV2Entry it receives to the artifact or repo publish callback.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageViewModel

internal class OpenEntryForRevisionAltCallback(
    private val viewModel: UnifiedMarketManageViewModel,
    private val onNavigateToPublishArtifactVersion: (MarketV2Entry, Boolean) -> Unit,
    private val onNavigateToPublishRepoVersion: (MarketStatsType, MarketV2Entry, Boolean) -> Unit
) : (MarketV2PublisherEntrySummary) -> Unit {
    override fun invoke(target: MarketV2PublisherEntrySummary) {
        // A fresh router is built on each call, so its owner flag comes from this target and not
        // from an earlier one.
        viewModel.openEntryForRevision(
            target,
            PublishEntryRouterAlt(
                onNavigateToPublishArtifactVersion = onNavigateToPublishArtifactVersion,
                target = target,
                onNavigateToPublishRepoVersion = onNavigateToPublishRepoVersion
            )
        )
    }
}
