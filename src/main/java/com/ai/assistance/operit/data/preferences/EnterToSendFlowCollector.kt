/*
 * Forwards one Boolean per preference snapshot, the enter-to-send flag or false when the key is
 * unset, without skipping repeated values.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EnterToSendFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DisplayPreferencesManager.KEY_ENABLE_ENTER_TO_SEND] ?: false)
    }
}
