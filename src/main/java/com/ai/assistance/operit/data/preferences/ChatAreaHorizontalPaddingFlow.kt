/*
 * Turns a stream of preference snapshots into a Float stream of the CHAT_AREA_HORIZONTAL_PADDING
 * setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// 聊天区域左右边距Flow
class ChatAreaHorizontalPaddingFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each collect starts its own upstream collection, so every snapshot yields exactly one
        // downstream value.
        upstream.collect(ChatAreaHorizontalPaddingFlowCollector(collector))
    }
}
