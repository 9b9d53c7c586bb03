/*
 * Wraps a flow of custom emoji lists so that each collection routes every list through a
 * CustomCategoriesMapFlowCollector, which emits the custom categories found in it.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that transforms custom emojis to their categories.
 */
internal class CustomCategoriesMapFlow(
    private val upstream: Flow<List<CustomEmoji>>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(CustomCategoriesMapFlowCollector(collector))
    }
}
