package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that transforms custom emojis to emojis for a specific category.
 */
internal class EmojisForCategoryMapFlow(
    private val upstream: Flow<List<CustomEmoji>>,
    private val category: String
) : Flow<List<CustomEmoji>> {
    /**
     * The category is fixed at construction, and each upstream list is filtered to it per
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<CustomEmoji>>) {
        upstream.collect(EmojisForCategoryMapFlowCollector(collector, category))
    }
}
