/*
 * Emits the reply notification vibration flag for each preference snapshot, using false when the
 * key is absent, so vibration stays off until enabled.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ReplyNotificationVibrationFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DisplayPreferencesManager.KEY_ENABLE_REPLY_NOTIFICATION_VIBRATION] ?: false)
    }
}
