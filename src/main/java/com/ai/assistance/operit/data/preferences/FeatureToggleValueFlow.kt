/*
 * Turns a flow of toggle maps into a flow of one toggle's value. Each collect wraps the collector,
 * so every upstream map yields exactly one boolean.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FeatureToggleValueFlow(
        private val upstream: Flow<Map<String, Boolean>>,
        private val normalizedKey: String,
        private val defaultValue: Boolean
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FeatureToggleValueCollector(collector, normalizedKey, defaultValue))
    }
}
