/*
 * Presents the disable-stream-output flag as a Flow<Boolean>, routing every upstream Preferences
 * snapshot through DisableStreamOutputCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 是否禁用流式输出的Flow */
class DisableStreamOutputFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until upstream completes, and exceptions or cancellation from either side
        // propagate to the caller.
        upstream.collect(DisableStreamOutputCollector(collector))
    }
}
