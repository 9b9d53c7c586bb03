/*
 * Maps a Preferences flow to the VIDEO_BACKGROUND_LOOP flag; every collect runs a new upstream
 * collection through VideoBackgroundLoopCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VideoBackgroundLoopFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(VideoBackgroundLoopCollector(collector))
    }
}
