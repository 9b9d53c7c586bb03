/*
 * Turns a stream of preference snapshots into a Boolean stream; each collect passes every snapshot
 * through StartWithNewChatFlowCollector to read the start-with-new-chat setting.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 启动时页面行为：是否默认进入新对话页 */
class StartWithNewChatFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(StartWithNewChatFlowCollector(collector))
    }
}
