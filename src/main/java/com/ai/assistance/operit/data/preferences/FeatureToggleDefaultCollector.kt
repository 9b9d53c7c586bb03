package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector

// Emits the default value for every upstream map, ignoring its contents
class FeatureToggleDefaultCollector(
        private val collector: FlowCollector<Boolean>,
        private val defaultValue: Boolean
) : FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        // Emits once per upstream map, even an empty one, and never skips repeats.
        collector.emit(defaultValue)
    }
}
