/*
 * Exposes MAX_MEDIA_HISTORY_USER_TURNS as an Int flow by collecting the wrapped Preferences flow
 * through the matching collector on each subscription.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApiPreferencesMaxMediaHistoryUserTurnsFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(ApiPreferencesMaxMediaHistoryUserTurnsCollector(collector))
    }
}
