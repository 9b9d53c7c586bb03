/*
 * Renders one lazy-list row by sending the entry at the given index to ManagedEntryCard, with the
 * flag false, the view model and the navigation callbacks. Publishing goes through
 * viewModel.openPublishVersion. The review and delete dialog states are passed in wrapped in the
 * Alt callback objects.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageViewModel

// Item content for the second entry list; renders each entry with the flag set to false.
class EntryItemContentFalse(
    private val items: List<MarketV2PublisherEntrySummary>,
    private val viewModel: UnifiedMarketManageViewModel,
    private val onNavigateToDetail: (String) -> Unit,
    private val onNavigateToEditArtifact: (String) -> Unit,
    private val onNavigateToEditRepo: (String, String) -> Unit,
    private val onNavigateToPublishArtifactVersion: (String, String) -> Unit,
    private val onNavigateToPublishRepoVersion: (String, String, String) -> Unit,
    private val showReviewDialog: MutableState<MarketV2PublisherEntrySummary?>,
    private val showDeleteDialog: MutableState<MarketV2PublisherEntrySummary?>,
) {
    /**
     * Only index is read and scope stays unused. The index must lie in 0 until items.size, or the
     * lookup below throws.
     */
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val removedEntry = items[index]
        // The publish lambda is remembered against viewModel and both publish callbacks, so it is
        // rebuilt only when one of them changes. The two dialog callbacks have no keys, so they
        // keep the state objects captured on first composition.
        ManagedEntryCard(
            removedEntry,
            false,
            viewModel,
            onNavigateToDetail,
            onNavigateToEditArtifact,
            onNavigateToEditRepo,
            onNavigateToPublishArtifactVersion,
            onNavigateToPublishRepoVersion,
            remember(viewModel, onNavigateToPublishArtifactVersion, onNavigateToPublishRepoVersion) {
                { selected: MarketV2PublisherEntrySummary ->
                    viewModel.openPublishVersion(selected, onNavigateToPublishArtifactVersion, onNavigateToPublishRepoVersion)
                }
            },
            remember { ShowReviewDialogAltCallback(showReviewDialog) },
            remember { ShowDeleteDialogAltCallback(showDeleteDialog) },
        )
    }
}
