package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the preferences flow to the active profile ID */
class ActiveProfileIdFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect subscribes upstream anew; every Preferences snapshot yields one profile ID.
        flow.collect(ActiveProfileIdFlowCollector<Preferences>(collector))
    }
}
