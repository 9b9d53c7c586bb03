/*
 * Exposes the stored memory space names as a List<String> flow: each collect collects the wrapped
 * Preferences flow through a MemorySpaceListCollector, giving one list per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MemorySpaceListFlow(private val unsafeTransform: Flow<Preferences>) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        unsafeTransform.collect(
                MemorySpaceListCollector(collector)
        )
    }
}
