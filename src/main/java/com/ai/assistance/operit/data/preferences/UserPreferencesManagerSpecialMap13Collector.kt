/*
 * Maps each preferences snapshot to the video-background mute flag and forwards it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesManagerSpecialMap13Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields true, so video backgrounds start muted until false is stored.
        val result = value[UserPreferencesManager.VIDEO_BACKGROUND_MUTED] ?: true
        collector.emit(result)
    }
}
