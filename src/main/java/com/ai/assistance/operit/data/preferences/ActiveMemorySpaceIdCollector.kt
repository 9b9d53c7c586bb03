/*
 * Maps each preferences snapshot to the active memory space id and passes it downstream, one
 * String per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveMemorySpaceIdCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val activeId =
            value[UserPreferencesManager.ACTIVE_MEMORY_SPACE_ID]
                ?: "default"
        downstream.emit(activeId)
    }
}
