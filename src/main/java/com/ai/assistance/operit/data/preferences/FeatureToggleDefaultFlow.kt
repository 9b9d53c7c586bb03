/*
 * Wraps a flow of toggle maps so that each upstream map yields the fixed default, whatever keys it
 * holds.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FeatureToggleDefaultFlow(
        private val upstream: Flow<Map<String, Boolean>>,
        private val defaultValue: Boolean
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FeatureToggleDefaultCollector(collector, defaultValue))
    }
}
