/*
 * Reads the JSON list stored under CONFIG_LIST_KEY from each preferences snapshot, decodes it with
 * the manager's JSON instance and emits one list downstream per upstream emission.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class ModelConfigManagerMappedCollector(
    private val collector: FlowCollector<List<String>>,
    private val manager: ModelConfigManager
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key and an empty string both end up as an empty list, so the decoder is never
        // given blank input.
        val json = value.get(ModelConfigManager.CONFIG_LIST_KEY) ?: ""
        val list = if (json.isEmpty()) {
            emptyList()
        } else {
            manager.json.decodeFromString(ListSerializer(String.serializer()), json)
        }
        collector.emit(list)
    }
}
