/*
 * Turns a preferences flow into a flow of the nullable background image URI;
 * UserPreferencesManagerSpecialMap10Collector maps each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 背景图片URI偏好设置 */
class UserPreferencesManagerSpecialMap10(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    /**
     * Each call collects upstream again, so this flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UserPreferencesManagerSpecialMap10Collector(collector))
    }
}
