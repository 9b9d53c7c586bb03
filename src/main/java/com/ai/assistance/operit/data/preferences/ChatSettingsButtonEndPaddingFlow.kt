/*
 * Turns a stream of preference snapshots into a Float stream of the
 * CHAT_SETTINGS_BUTTON_END_PADDING setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// 聊天设置按钮距离右侧间距Flow
class ChatSettingsButtonEndPaddingFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each collect starts its own upstream collection, so every snapshot produces exactly one
        // downstream emission.
        upstream.collect(ChatSettingsButtonEndPaddingFlowCollector(collector))
    }
}
