/*
 * Wraps a Preferences flow so collectors receive the hook timeout as an Int, mapped per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ToolpkgHookTimeoutSecondsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    /**
     * Every upstream snapshot produces one emission, even when the timeout value has not changed.
     */
    override suspend fun collect(
        collector: FlowCollector<Int>,
    ) = upstream.collect(ToolpkgHookTimeoutSecondsCollector(collector))
}
