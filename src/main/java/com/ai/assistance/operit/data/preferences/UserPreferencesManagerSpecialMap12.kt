/*
 * Turns a preferences flow into a flow of the background media type string;
 * UserPreferencesManagerSpecialMap12Collector maps each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 背景媒体类型偏好设置 */
class UserPreferencesManagerSpecialMap12(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    /**
     * Each call collects upstream again, so this flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(UserPreferencesManagerSpecialMap12Collector(collector))
    }
}
