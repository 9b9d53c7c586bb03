/*
 * Turns a flow of stored preferences into a flow of string lists; each collection subscribes
 * upstream and sends every snapshot through ModelConfigManagerMappedCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModelConfigManagerMappedFlow(
    private val upstream: Flow<Preferences>,
    private val manager: ModelConfigManager
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(ModelConfigManagerMappedCollector(collector, manager))
    }
}
