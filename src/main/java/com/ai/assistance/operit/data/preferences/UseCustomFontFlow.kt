package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps Preferences to the use custom font flag
 */
class UseCustomFontFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call wraps the collector anew and collects upstream again. No value is
        // cached here.
        upstream.collect(UseCustomFontCollector(collector))
    }
}
