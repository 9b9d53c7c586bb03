/*
 * Exposes the threshold as a Flow; each collect subscribes upstream again and relays every
 * snapshot through PastedTextThresholdCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PastedTextThresholdFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PastedTextThresholdCollector(collector))
    }
}
