/*
 * Exposes the media history turn limit as a Flow<Int> by collecting upstream Preferences through
 * MaxMediaHistoryUserTurnsCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 最大媒体历史轮数的Flow */
class MaxMediaHistoryUserTurnsFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect starts a new upstream collection, with no caching or duplicate filtering
        // here.
        upstream.collect(MaxMediaHistoryUserTurnsCollector(collector))
    }
}
