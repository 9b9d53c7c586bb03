/*
 * Reads the memory space list from each Preferences snapshot, where it is stored as a JSON array
 * of strings, decodes it and emits it, using an empty list when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class MemorySpaceListCollector(private val collector: FlowCollector<List<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val jsonString = value[UserPreferencesManager.MEMORY_SPACE_LIST]
        val list =
                if (jsonString != null) {
                    // Stored text that is not a JSON array of strings makes this call throw, which
                    // ends the collection.
                    Json.decodeFromString(ListSerializer(String.serializer()), jsonString)
                } else {
                    emptyList()
                }
        collector.emit(list)
    }
}
