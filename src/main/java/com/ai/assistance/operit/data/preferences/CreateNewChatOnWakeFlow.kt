/*
 * Exposes a Boolean Flow that collects the source Preferences flow through
 * CreateNewChatOnWakeCollector, one emission per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CreateNewChatOnWakeFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(
      CreateNewChatOnWakeCollector(collector)
    )
  }
}
