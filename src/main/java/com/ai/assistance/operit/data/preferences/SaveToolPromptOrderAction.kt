/*
 * Persists the tool prompt order as a JSON array of strings under TOOL_PROMPT_ORDER_JSON,
 * overwriting any previously saved order.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

suspend fun ApiPreferences.saveToolPromptOrder(order: List<String>) {
    // DataStore applies this edit as a single transaction.
    dataStore.edit { preferences ->
        preferences[ApiPreferences.TOOL_PROMPT_ORDER_JSON] =
            Json.encodeToString(ListSerializer(String.serializer()), order)
    }
}
