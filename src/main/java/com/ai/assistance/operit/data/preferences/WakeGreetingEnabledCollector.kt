/*
 * Turns each Preferences snapshot into the wake-greeting flag for the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WakeGreetingEnabledCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // An unset key counts as true.
    val enabled = value.get(WakeWordPreferences.KEY_WAKE_GREETING_ENABLED) ?: true
    collector.emit(enabled)
  }
}
