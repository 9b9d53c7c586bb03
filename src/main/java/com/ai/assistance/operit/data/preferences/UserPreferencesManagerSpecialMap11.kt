/*
 * Turns a preferences flow into a flow of the background image opacity;
 * UserPreferencesManagerSpecialMap11Collector maps each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 背景图片透明度偏好设置 */
class UserPreferencesManagerSpecialMap11(
    private val upstream: Flow<Preferences>
) : Flow<Float> {
    /**
     * Each call collects upstream again, so this flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(UserPreferencesManagerSpecialMap11Collector(collector))
    }
}
