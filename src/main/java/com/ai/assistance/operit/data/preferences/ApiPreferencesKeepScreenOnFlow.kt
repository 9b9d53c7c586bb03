/*
 * Exposes KEEP_SCREEN_ON as a Boolean flow by routing every snapshot of the wrapped Preferences
 * flow through the keep-screen-on collector, so an unset key yields true.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow that provides the KEEP_SCREEN_ON setting. */
class ApiPreferencesKeepScreenOnFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ApiPreferencesKeepScreenOnCollector(collector))
    }
}
