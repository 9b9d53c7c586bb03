/*
 * Exposes the chat header transparency setting as a Boolean flow by wrapping each collection of a
 * preferences flow in a mapping collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatHeaderTransparentFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ChatHeaderTransparentFlowCollector<Preferences>(collector))
    }
}
