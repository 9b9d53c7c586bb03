/*
 * A Flow of recent colors; each collect subscribes upstream and emits the parsed list per
 * snapshot, empty when nothing is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentColorsFlow(private val upstream: Flow<Preferences>) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        upstream.collect(RecentColorsCollector(collector))
    }
}
