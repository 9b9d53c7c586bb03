/*
 * From each emitted emoji list, collects the custom categories in use and forwards them
 * downstream.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.FlowCollector

internal class CustomCategoriesMapFlowCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<List<CustomEmoji>> {
    override suspend fun emit(value: List<CustomEmoji>) {
        // Emojis in built-in categories are skipped. Categories [b, a, b] yield [a, b], and an
        // empty input emits an empty list.
        val customCategories = value
            .filter { !it.isBuiltInCategory() }
            .map { it.emotionCategory }
            .distinct()
            .sorted()
        
        downstream.emit(customCategories)
    }
}
