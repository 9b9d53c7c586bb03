/*
 * Emits the web-visit wait in seconds for each Preferences snapshot it receives.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VisitWebWaitSecondsCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    /**
     * A missing key emits 0, which downstream cannot tell apart from a stored zero.
     */
    override suspend fun emit(value: Preferences) = downstream.emit(
        value[DisplayPreferencesManager.KEY_VISIT_WEB_WAIT_SECONDS] ?: 0
    )
}
