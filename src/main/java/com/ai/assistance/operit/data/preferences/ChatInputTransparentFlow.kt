/*
 * Exposes the chat input transparency setting as a Boolean flow, mapping every upstream
 * preferences snapshot through a dedicated collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatInputTransparentFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ChatInputTransparentFlowCollector<Preferences>(collector))
    }
}
