/*
 * Maps each upstream preference snapshot to whether wake-phrase regex matching is enabled, with
 * FlowMap3Collector doing the per-snapshot read.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap3(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(FlowMap3Collector(collector))
    }
}
