/*
 * A Flow of active memory space ids; each collect starts a new upstream collection, and
 * ActiveMemorySpaceIdCollector converts every snapshot it receives.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveMemorySpaceIdFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ActiveMemorySpaceIdCollector(collector))
    }
}
