/*
 * Turns a stream of stored preference snapshots into a stream of feature-toggle maps. Each collect
 * starts a fresh upstream collection, which passes every snapshot through its own decoding
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap2(
    private val upstream: Flow<Preferences>,
    private val preferences: ApiPreferences
) : Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        upstream.collect(
            ApiPreferencesSpecialInlinedMap2Collector(
                collector,
                preferences
            )
        )
    }
}
