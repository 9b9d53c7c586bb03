/*
 * Maps each preference snapshot to the memory auto-update flag. Every collect subscribes upstream
 * anew through a fresh collector that does the lookup.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesSpecialInlinedMap5(private val upstream: Flow<Preferences>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ApiPreferencesSpecialInlinedMap5Collector(collector))
    }
}
