/*
 * Maps each Preferences snapshot from the upstream flow to the stored custom secondary color,
 * emitting null whenever that key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 自定义次色Flow */
class CustomSecondaryColorFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Each collect call starts its own upstream collection.
        upstream.collect { preferences ->
            val color = preferences[UserPreferencesManager.CUSTOM_SECONDARY_COLOR]
            collector.emit(color)
        }
    }
}
