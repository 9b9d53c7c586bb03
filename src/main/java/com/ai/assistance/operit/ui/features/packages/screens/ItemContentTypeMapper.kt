/*
 * Turns an index into a content type by applying contentType to the entry at that index.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary

internal class ItemContentTypeMapper(
    private val contentType: (MarketV2PublisherEntrySummary) -> Any?,
    private val items: List<MarketV2PublisherEntrySummary>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // i must lie within items' bounds, or list indexing throws.
        return contentType(items[i])
    }
}
