/*
 * Wraps a Preferences flow as a String flow of the custom headers setting, reading the key again
 * for each upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 自定义请求头Flow */
class CustomHeadersFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { preferences ->
            val value =
                    preferences[ApiPreferences.CUSTOM_HEADERS]
                            ?: "{}" // 默认为空JSON对象
            // Repeated identical values are emitted again, because nothing here skips duplicates.
            collector.emit(value)
        }
    }
}
