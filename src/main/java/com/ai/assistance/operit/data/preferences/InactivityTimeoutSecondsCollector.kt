/*
 * Turns each Preferences snapshot into the voice-call inactivity timeout, in seconds, for the
 * wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class InactivityTimeoutSecondsCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // An unset key falls back to 5.
    val timeout = value.get(WakeWordPreferences.KEY_VOICE_CALL_INACTIVITY_TIMEOUT_SECONDS) ?: 5
    collector.emit(timeout)
  }
}
