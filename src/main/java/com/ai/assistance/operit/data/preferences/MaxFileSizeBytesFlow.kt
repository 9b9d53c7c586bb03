/*
 * Derives a flow of the maximum file size from a Preferences flow, emitting one Int for each
 * upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 最大文件大小Flow */
class MaxFileSizeBytesFlow(private val flow: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect { preferences ->
            val value = preferences[ApiPreferences.MAX_FILE_SIZE_BYTES] ?: 32000
            collector.emit(value)
        }
    }
}
