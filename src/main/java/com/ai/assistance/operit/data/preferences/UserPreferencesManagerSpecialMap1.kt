/*
 * Turns a preferences flow into a flow of the app language string;
 * UserPreferencesManagerSpecialMap1Collector maps each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 应用语言偏好设置 */
class UserPreferencesManagerSpecialMap1(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    /**
     * Each call collects upstream again, so this flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(UserPreferencesManagerSpecialMap1Collector(collector))
    }
}
