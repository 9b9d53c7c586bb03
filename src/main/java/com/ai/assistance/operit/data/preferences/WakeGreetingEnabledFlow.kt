/*
 * Exposes a Boolean Flow that collects the source Preferences flow through
 * WakeGreetingEnabledCollector, one emission per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WakeGreetingEnabledFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(
      WakeGreetingEnabledCollector(collector)
    )
  }
}
