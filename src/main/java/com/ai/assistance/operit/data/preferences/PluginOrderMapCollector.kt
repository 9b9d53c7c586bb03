/*
 * Turns each stored preferences snapshot into the plugin order list. It reads a JSON string array
 * and passes the decoded list to the wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class PluginOrderMapCollector(
    private val thisUnsafeFlow: FlowCollector<List<String>>,
    private val apiPreferences: ApiPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key is read as "[]", so an empty list is emitted before any order is saved.
        val json = value[ApiPreferences.PLUGIN_ORDER_JSON] ?: "[]"
        // Unparseable stored data yields an empty list
        val order = runCatching {
            Json.decodeFromString(ListSerializer(String.serializer()), json)
        }.getOrElse { emptyList() }
        thisUnsafeFlow.emit(order)
    }
}
