/*
 * Reduces each emitted toggle map to the boolean stored for one key.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector

class FeatureToggleValueCollector(
        private val collector: FlowCollector<Boolean>,
        private val normalizedKey: String,
        private val defaultValue: Boolean
) : FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        // A missing key, as in an empty map, gives defaultValue, while a stored false stays false.
        collector.emit(value[normalizedKey] ?: defaultValue)
    }
}
