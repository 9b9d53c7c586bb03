/*
 * Turns a Preferences flow into an Int flow of the web-visit wait seconds through
 * VisitWebWaitSecondsCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VisitWebWaitSecondsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    /**
     * Collection runs in the caller's coroutine and ends when the upstream flow completes.
     */
    override suspend fun collect(
        collector: FlowCollector<Int>,
    ) = upstream.collect(VisitWebWaitSecondsCollector(collector))
}
