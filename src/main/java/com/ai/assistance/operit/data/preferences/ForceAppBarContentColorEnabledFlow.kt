/*
 * Exposes the forced app bar content color switch as a Boolean flow by wrapping each upstream
 * preferences collection in a mapping collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForceAppBarContentColorEnabledFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ForceAppBarContentColorEnabledFlowCollector<Preferences>(collector))
    }
}
