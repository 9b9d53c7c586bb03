/*
 * Extracts the maximum media history user-turn count from each Preferences snapshot and forwards
 * it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 读取最大媒体历史轮数并发往下游，缺省为1 */
class MaxMediaHistoryUserTurnsCollector(
        private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults to 1 when unset, one lower than the image history default of 2.
        downstream.emit(value[ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS] ?: 1)
    }
}
