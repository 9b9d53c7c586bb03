/*
 * Exposes the image history turn limit as a Flow<Int> by collecting upstream Preferences through
 * MaxImageHistoryUserTurnsCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 最大图片历史轮数的Flow */
class MaxImageHistoryUserTurnsFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Emissions mirror upstream one-to-one, including repeats of the same count.
        upstream.collect(MaxImageHistoryUserTurnsCollector(collector))
    }
}
