/*
 * Turns each Preferences snapshot into the disable-stream-output flag and hands it to the wrapped
 * downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 读取是否禁用流式输出并发往下游，缺省为false */
class DisableStreamOutputCollector(private val downstream: FlowCollector<Boolean>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reads as false, so the flag stays false until a value is stored.
        downstream.emit(value[ApiPreferences.DISABLE_STREAM_OUTPUT] ?: false)
    }
}
