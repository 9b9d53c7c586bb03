/*
 * Turns a stream of preference snapshots into a Boolean stream; each collect passes every snapshot
 * through EnterToSendFlowCollector to read the enter-to-send setting.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow 转换类
/** 输入行为：Enter 是否触发发送 */
class EnterToSendFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(EnterToSendFlowCollector(collector))
    }
}
