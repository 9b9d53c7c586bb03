/*
 * Saves a plugin order as one JSON array string under a single preferences key, keeping list
 * order.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class SavePluginOrder(private val order: List<String>) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
            // An empty list is still written, as "[]", so the key is never removed here.
            preferences[ApiPreferences.PLUGIN_ORDER_JSON] =
                Json.encodeToString(ListSerializer(String.serializer()), order)
        }
}
