package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

/**
 * Flow that emits the user name for each preferences snapshot
 */
internal class DisplayUserNameFlow(private val upstream: kotlinx.coroutines.flow.Flow<Preferences>) :
        kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(
            collector: kotlinx.coroutines.flow.FlowCollector<String?>
    ) {
        // Emits once per upstream snapshot, so repeated equal names pass through without
        // deduplication.
        upstream.collect(DisplayUserNameCollector(collector))
    }
}
