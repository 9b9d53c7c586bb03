/*
 * Exposes the status bar hidden setting as a Boolean flow; each collection subscribes upstream
 * through a new mapping collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusBarHiddenFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(StatusBarHiddenFlowCollector<Preferences>(collector))
    }
}
