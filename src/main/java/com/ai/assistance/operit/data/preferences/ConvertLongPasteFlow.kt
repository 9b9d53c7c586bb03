/*
 * Exposes the conversion flag as a Flow; each collect subscribes upstream anew and emits one
 * Boolean per snapshot, repeating unchanged values.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConvertLongPasteFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConvertLongPasteCollector(collector))
    }
}
