/*
 * Emits whether a background image is enabled for every upstream Preferences snapshot, treating an
 * unset key as false.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 是否使用背景图片Flow */
class UseBackgroundImageFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { preferences ->
            val useBackgroundImage = preferences[UserPreferencesManager.USE_BACKGROUND_IMAGE] ?: false
            // Equal consecutive values are emitted again, since nothing here deduplicates.
            collector.emit(useBackgroundImage)
        }
    }
}
