/*
 * Maps each upstream preference snapshot to the stored wake phrase, handing the per-snapshot
 * lookup to FlowMap2Collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap2(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>
) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        upstream.collect(FlowMap2Collector(collector))
    }
}
