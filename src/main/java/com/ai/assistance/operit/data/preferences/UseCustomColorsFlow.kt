/*
 * Emits whether custom colors are enabled for every upstream Preferences snapshot, treating an
 * unset key as false.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 是否使用自定义颜色Flow */
class UseCustomColorsFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { preferences ->
            val useCustomColors = preferences[UserPreferencesManager.USE_CUSTOM_COLORS] ?: false
            // Equal consecutive values are emitted again, since nothing here deduplicates.
            collector.emit(useCustomColors)
        }
    }
}
