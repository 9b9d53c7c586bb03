/*
 * Turns preference snapshots into a Boolean stream; each collect wraps the downstream collector in
 * NavigationAnimationFlowCollector, which reads the navigation animation key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NavigationAnimationFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(NavigationAnimationFlowCollector(collector))
    }
}
