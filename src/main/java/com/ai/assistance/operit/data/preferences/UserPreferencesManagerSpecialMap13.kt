/*
 * Turns a preferences flow into a flow of the video-background mute flag;
 * UserPreferencesManagerSpecialMap13Collector maps each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 视频背景静音偏好设置 */
class UserPreferencesManagerSpecialMap13(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Each call collects upstream again, so this flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UserPreferencesManagerSpecialMap13Collector(collector))
    }
}
