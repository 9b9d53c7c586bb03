/*
 * Turns an index into a list key by applying key to the entry at that index.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary

internal class ItemKeyMapper(
    private val key: (MarketV2PublisherEntrySummary) -> Any,
    private val items: List<MarketV2PublisherEntrySummary>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // An out-of-range i throws from list indexing.
        return key(items[i])
    }
}
