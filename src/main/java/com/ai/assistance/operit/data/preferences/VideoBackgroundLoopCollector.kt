/*
 * Turns each Preferences snapshot into the VIDEO_BACKGROUND_LOOP flag; unlike the other flag
 * collectors here, an unset key emits true.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class VideoBackgroundLoopCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.VIDEO_BACKGROUND_LOOP] ?: true)
    }
}
