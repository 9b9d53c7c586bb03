/*
 * Marks an entry as the review dialog's target by storing it in the shared Compose state.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary

internal class ShowReviewDialogAltCallback(
    private val showReviewDialog: MutableState<MarketV2PublisherEntrySummary?>
) : (MarketV2PublisherEntrySummary) -> Unit {
    override fun invoke(it: MarketV2PublisherEntrySummary) {
        // Readers of this state recompose once the value is assigned.
        showReviewDialog.value = it
    }
}
