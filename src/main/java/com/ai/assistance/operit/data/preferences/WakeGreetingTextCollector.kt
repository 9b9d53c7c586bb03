/*
 * Turns each Preferences snapshot into the wake greeting text for the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WakeGreetingTextCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) {
    // Only a missing key gets the default, and any stored string passes through unchanged.
    val text = value.get(WakeWordPreferences.KEY_WAKE_GREETING_TEXT) 
      ?: WakeWordPreferences.DEFAULT_WAKE_GREETING_TEXT
    collector.emit(text)
  }
}
