/*
 * Derives a flow of the maximum text result length from a Preferences flow, emitting one Int for
 * each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 最大文本结果长度Flow */
class MaxTextResultLengthFlow(private val flow: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { preferences ->
            val value =
                    preferences[ApiPreferences.MAX_TEXT_RESULT_LENGTH]
                            ?: 5000
            // Emits 5000 when the key is unset, and repeats unchanged values rather than skipping
            // them.
            collector.emit(value)
        }
    }
}
