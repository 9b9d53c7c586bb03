/*
 * Exposes an Int Flow that collects the source Preferences flow through
 * InactivityTimeoutSecondsCollector, emitting one timeout per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InactivityTimeoutSecondsFlow(private val source: Flow<Preferences>) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    source.collect(
      InactivityTimeoutSecondsCollector(collector)
    )
  }
}
