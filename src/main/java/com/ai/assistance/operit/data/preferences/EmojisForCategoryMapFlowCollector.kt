/*
 * Narrows each emitted emoji list to the emojis whose category exactly equals the given one, with
 * case-sensitive matching, and forwards the result even when it is empty.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.FlowCollector

internal class EmojisForCategoryMapFlowCollector(
    private val downstream: FlowCollector<List<CustomEmoji>>,
    private val category: String
) : FlowCollector<List<CustomEmoji>> {
    override suspend fun emit(value: List<CustomEmoji>) {
        val filteredEmojis = value.filter { it.emotionCategory == category }
        downstream.emit(filteredEmojis)
    }
}
