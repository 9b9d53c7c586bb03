/*
 * Maps each upstream preference snapshot to the list of personal wake templates, and
 * FlowMap5Collector decodes the stored JSON with the json settings of the given
 * WakeWordPreferences.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap5(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val preferences: WakeWordPreferences
) : kotlinx.coroutines.flow.Flow<List<WakeWordPreferences.PersonalWakeTemplate>> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<List<WakeWordPreferences.PersonalWakeTemplate>>
    ) {
        upstream.collect(FlowMap5Collector(collector, preferences))
    }
}
