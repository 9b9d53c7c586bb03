/*
 * Persists tool prompt visibility as a JSON object that maps each string key to a Boolean under
 * TOOL_PROMPT_VISIBILITY_JSON, replacing the previous map.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

suspend fun ApiPreferences.saveToolPromptVisibilityMap(visibilityMap: Map<String, Boolean>) {
    // For example, mapOf("x" to false) is stored as {"x":false}.
    dataStore.edit { preferences ->
        preferences[ApiPreferences.TOOL_PROMPT_VISIBILITY_JSON] =
            Json.encodeToString(MapSerializer(String.serializer(), Boolean.serializer()), visibilityMap)
    }
}
