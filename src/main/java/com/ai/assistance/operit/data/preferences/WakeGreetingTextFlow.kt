/*
 * Exposes a String Flow that collects the source Preferences flow through
 * WakeGreetingTextCollector, one emission per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WakeGreetingTextFlow(private val source: Flow<Preferences>) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    source.collect(
      WakeGreetingTextCollector(collector)
    )
  }
}
