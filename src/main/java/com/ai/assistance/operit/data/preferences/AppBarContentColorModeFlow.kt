/*
 * Turns a preferences flow into a string flow: each collect call subscribes to the source with a
 * fresh collector, so modes follow snapshots one for one.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class AppBarContentColorModeFlow(private val source: kotlinx.coroutines.flow.Flow<Preferences>) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        source.collect(
            AppBarContentColorModeCollector(collector)
        )
    }
}
