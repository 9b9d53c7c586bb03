/*
 * Turns each Preferences snapshot into the create-new-chat-on-wake flag for the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CreateNewChatOnWakeCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // An unset key counts as false.
    val enabled = value.get(WakeWordPreferences.KEY_WAKE_CREATE_NEW_CHAT_ON_WAKE_ENABLED) ?: false
    collector.emit(enabled)
  }
}
