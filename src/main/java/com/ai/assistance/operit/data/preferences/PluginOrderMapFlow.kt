/*
 * Exposes the plugin order as a flow of string lists by collecting the preferences flow through a
 * PluginOrderMapCollector, which decodes every emitted snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PluginOrderMapFlow(
    private val unsafeTransformInlined: Flow<Preferences>,
    private val apiPreferences: ApiPreferences,
) : Flow<List<String>> {
    /**
     * Each collect call collects the upstream flow anew.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        unsafeTransformInlined.collect(
            PluginOrderMapCollector(
                collector,
                apiPreferences,
            ),
        )
    }
}
