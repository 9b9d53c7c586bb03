package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

/**
 * Flow that emits the user avatar URI for each preferences snapshot
 */
internal class DisplayAvatarUriFlow(private val upstream: kotlinx.coroutines.flow.Flow<Preferences>) :
        kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(
            collector: kotlinx.coroutines.flow.FlowCollector<String?>
    ) {
        // Emits once per upstream snapshot, so repeated equal URIs pass through without
        // deduplication.
        upstream.collect(DisplayAvatarUriCollector(collector))
    }
}
