/*
 * Wraps a preferences flow so that each collection passes every Preferences snapshot through a
 * BuiltinEmojisInitializedMapFlowCollector, which emits one Boolean initialized flag per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that transforms preferences to builtin emojis initialized status.
 */
internal class BuiltinEmojisInitializedMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BuiltinEmojisInitializedMapFlowCollector(collector))
    }
}
