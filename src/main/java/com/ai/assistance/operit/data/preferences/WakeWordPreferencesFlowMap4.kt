/*
 * Maps each upstream preference snapshot to a wake recognition mode, with FlowMap4Collector
 * parsing the stored string for every snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap4(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>
) : kotlinx.coroutines.flow.Flow<WakeWordPreferences.WakeRecognitionMode> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<WakeWordPreferences.WakeRecognitionMode>
    ) {
        upstream.collect(FlowMap4Collector(collector))
    }
}
