/*
 * Extracts the maximum image history user-turn count from each Preferences snapshot and forwards
 * it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 读取最大图片历史轮数并发往下游，缺省为2 */
class MaxImageHistoryUserTurnsCollector(
        private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults to 2 when unset, and stored values pass through unchecked, so zero or negative
        // counts reach downstream as stored.
        downstream.emit(value[ApiPreferences.MAX_IMAGE_HISTORY_USER_TURNS] ?: 2)
    }
}
